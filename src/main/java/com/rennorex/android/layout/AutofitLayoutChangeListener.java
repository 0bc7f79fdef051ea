/*
 * Calls the helper's autofit when a layout pass changes the view's width or height, and ignores
 * layout passes that only move the view.
 */
package com.rennorex.android.layout;

import android.view.View;

final class AutofitLayoutChangeListener implements View.OnLayoutChangeListener {

	final AutofitTextHelper owner;

	AutofitLayoutChangeListener(AutofitTextHelper helper, byte unused) {
		owner = helper;
	}

	/**
	 * Refits when the view's size changes.
	 */
	public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// For example, a move from (0,0,100,50) to (10,0,110,50) keeps the size at 100 by 50 and
		// does not refit.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			owner.autofit();
		}
	}
}
