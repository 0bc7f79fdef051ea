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
		// Re-measures with both dimensions set exactly to the size taken from the smaller spec, so
		// the layout ends up square.
		if (widthMeasureSpec != heightMeasureSpec)
		{
			final int size = MeasureSpec.getSize(Math.min(widthMeasureSpec, heightMeasureSpec));
			final int minSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
			super.measure(minSpec, minSpec);
		}
	}
}
