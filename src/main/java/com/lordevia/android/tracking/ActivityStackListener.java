/*
 * Callback that receives the new top string after a stack's top changes.
 */
package com.lordevia.android.tracking;

public interface ActivityStackListener {
	public void onTopChanged(String currentTop);
}
