package com.rennorex.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PoiContainerView extends LinearLayout {
	
	public PoiContainerView(final Context context) {
		super(context);
	}
	
	public PoiContainerView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PoiContainerView(final Context context, final AttributeSet attrs, final int defaultStyle) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		final int viewWidth = r - l;
		// Usable width drops 5% of the view width, in integer math. For example 400 px gives 380,
		// so each cell is 95 px.
		final int width = viewWidth - ((viewWidth * 5) / 100);

		// "marging left" between poi views  
		final int margin = 0;
		final int cellWidth = width / 4;
		final int cellTotal = cellWidth + margin;
		
		int left;
		int right;
		View view;
		
		// children are placed from the right edge, each one overlapping
		// the previous one by a third of a cell
		for (int i=getChildCount() - 1; i>=0; i--) {
			view = getChildAt(i);
			left = (i * cellTotal) / 3;
			right = ((cellWidth + margin) * (i+1));
			right += (margin / 2);
			// With width 380, child 0 spans 285..380 and child 1 spans 221..316, overlapping child
			// 0 by 31 px.
			view.layout(width - cellWidth - (cellTotal * i - left), t, width + cellTotal - right + left, b);
		}
	}
}
