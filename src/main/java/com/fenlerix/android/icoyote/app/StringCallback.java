/*
 * Receives a single string result.
 */
package com.fenlerix.android.icoyote.app;

public interface StringCallback {
	void onString(String source);
}
