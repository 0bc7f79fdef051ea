/*
 * Detects the soft keyboard on every global layout pass by comparing the root view's height with
 * the window's visible frame, and reports only changes to a callback. The constructor and both
 * static helpers use the first child of the activity's content frame. They therefore need
 * setContentView to have run, and removeListener must be given the same activity and listener that
 * addListener received.
 */
package com.fenlerix.android.jump.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final int baseThreshold;
	private final KeyboardVisibilityCallback callback;
	private final View contentView;
	private boolean keyboardVisible;
	private final int threshold;
	private final Rect visibleFrame;

	KeyboardVisibilityListener(Activity activity, KeyboardVisibilityCallback callback) {
		super();
		this.baseThreshold = 100;
		// The threshold is 100 dp, or 148 dp on API 21 and above.
		int v2 = Build.VERSION.SDK_INT >= 21 ? 48 : 0;
		this.threshold = this.baseThreshold + v2;
		this.visibleFrame = new Rect();
		this.contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		this.callback = callback;
	}

	@Override
	public final void onGlobalLayout() {
		boolean keyboardVisible = true;
		// The threshold is converted from dp to pixels on each pass; for example, 148 dp at
		// density 2.0 is 296 px.
		int heightDiff = (int) TypedValue.applyDimension(1, this.threshold, this.contentView.getResources().getDisplayMetrics());
		this.contentView.getWindowVisibleDisplayFrame(this.visibleFrame);
		// Height hidden from the window: a 1920 px root with a visible frame from 0 to 1100 gives
		// 820, which is at or above a 296 px threshold, so the keyboard counts as visible.
		int varHeight = this.contentView.getRootView().getHeight() - (this.visibleFrame.bottom - this.visibleFrame.top);
		if (varHeight < heightDiff) {
			keyboardVisible = false;
		}

		// The field starts false, so nothing is reported until the keyboard first appears, and
		// repeated layouts in the same state report nothing.
		if (keyboardVisible != this.keyboardVisible) {
			this.keyboardVisible = keyboardVisible;
			this.callback.onKeyboardVisibilityChanged(keyboardVisible);
		}
	}

	/**
	 * Exceptions from the view tree observer are caught and ignored.
	 */
	static void addListener(Activity activity, KeyboardVisibilityListener listener) {
		View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		try {
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		} catch (Exception e) {
		}
	}

	static void removeListener(Activity activity, KeyboardVisibilityListener listener) {
		View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		try {
			// removeOnGlobalLayoutListener exists only from API 16; older systems use the
			// deprecated method name.
			if (Build.VERSION.SDK_INT > 15) {
				contentView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
			} else {
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
			}
		} catch (Exception e) {
		}
	}
}
