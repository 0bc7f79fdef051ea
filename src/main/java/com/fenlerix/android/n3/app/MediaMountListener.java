/*
 * Callback raised when a mount broadcast carrying data arrives.
 */
package com.fenlerix.android.n3.app;

interface MediaMountListener
{
	void onMediaMounted();
}
