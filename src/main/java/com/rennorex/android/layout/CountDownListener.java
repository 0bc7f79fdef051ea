/*
 * Empty interface that ProgressCountDown holds through a weak reference.
 */
package com.rennorex.android.layout;

public interface CountDownListener {
}
