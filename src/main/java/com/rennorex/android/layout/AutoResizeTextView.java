/*
 * Refits the text size whenever the text or the view size changes. resizeText subtracts the
 * compound padding, then binary-searches the whole sizes from minFontSize to maxFontSize with
 * sizeTester. sizeTester lays the text out at a trial size and reports overflow in line count,
 * height or line width. The largest size that fits is applied in pixels; when none fits, the
 * minimum is used.
 */
package com.rennorex.android.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.fenlerix.android.app.res.StyleableIds;

/**
 * Text view that sets its text size to the largest size between minFontSize and maxFontSize at
 * which the text fits in the view.
 */
public class AutoResizeTextView extends TextView {

	private float minFontSize;
	private float maxFontSize;
	private final TextPaint testPaint = new TextPaint();

	/**
	 * Returns a negative value when the text at the given size fits in the rectangle, positive
	 * when it overflows.
	 */
	private final MeasureCallback sizeTester = new MeasureCallback() {
		public int measure(int textSize, RectF available) {
			testPaint.set(getPaint());
			testPaint.setTextSize(textSize);
			CharSequence text = getText();
			StaticLayout layout = new StaticLayout(text, testPaint, (int) available.right,
					Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
			// A maxLines of 0 or less is treated as no line limit.
			if (getMaxLines() > 0 && layout.getLineCount() > getMaxLines()) {
				return 1;
			}
			if (layout.getHeight() > available.bottom) {
				return 1;
			}
			for (int i = 0; i < layout.getLineCount(); i++) {
				if (layout.getLineWidth(i) > available.right) {
					return 1;
				}
			}
			return -1;
		}
	};

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default minimum is 8sp converted to pixels; the default maximum is the text size
		// already set by the style.
		float defaultMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.AutoResizeTextView, defStyle, 0);
		minFontSize = a.getDimension(StyleableIds.AutoResizeTextView_minFontSize, defaultMin);
		maxFontSize = a.getDimension(StyleableIds.AutoResizeTextView_maxFontSize, getTextSize());
		a.recycle();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Before the first layout the width and height are 0, so resizeText returns at once and
		// the fit is left to onSizeChanged.
		resizeText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		resizeText(width, height);
	}

	private void resizeText(int width, int height) {
		int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// When the view has no room, the current text size is kept.
		if (availableWidth <= 0 || availableHeight <= 0 || maxFontSize <= 0) {
			return;
		}
		RectF available = new RectF(0, 0, availableWidth, availableHeight);
		// Sizes are truncated to whole pixels; for example, a minimum of 8.4 and a maximum of 40.9
		// search the sizes 8 to 40.
		int low = (int) minFontSize;
		int high = (int) maxFontSize;
		int best = low;
		while (low <= high) {
			// For example, with low 8 and high 40 it tries 24; if that fits, low becomes 25,
			// otherwise high becomes 23, and this repeats until low passes high.
			int middle = (low + high) >>> 1;
			if (sizeTester.measure(middle, available) < 0) {
				best = middle;
				low = middle + 1;
			} else {
				high = middle - 1;
			}
		}
		// The size is applied in pixels, the same unit the search measured in; if even the minimum
		// overflows, best stays at the minimum.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
	}
}
