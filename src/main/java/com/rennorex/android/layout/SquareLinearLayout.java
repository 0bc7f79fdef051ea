/*
 * Measures a LinearLayout twice so it ends up square: first with the given specs, then, when the
 * two specs differ, with both set exactly to one chosen side.
 */
package com.rennorex.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout
{
	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-measures with both dimensions set exactly to the smaller of the bounded sizes, so
		// the layout ends up square.
		if (widthMeasureSpec != heightMeasureSpec)
		{
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			final int size;
			// An UNSPECIFIED side sets no bound; e.g. width AT_MOST 400 and height EXACTLY 300
			// give 300.
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
				size = heightSize;
			else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
				size = widthSize;
			else
				size = Math.min(widthSize, heightSize);
			final int minSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
			super.measure(minSpec, minSpec);
		}
	}
}
