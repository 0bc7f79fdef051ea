package com.rennorex.android.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The application's auto-resizing text view, used by the speed and guidance panels.
 */
public class CoyoteAutoResizeTextView extends AutoResizeTextView {

	/**
	 * Adds nothing, so all sizing and its attributes come from AutoResizeTextView.
	 */
	public CoyoteAutoResizeTextView(Context context) {
		super(context);
	}

	public CoyoteAutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoyoteAutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
