/*
 * Shrinks a TextView's text size so the text fits the view's inner width within a line limit.
 * create builds a helper and reads the minimum size, precision and enabled flag from attributes.
 * setEnabled then attaches a text watcher, which reruns autofit on each text change, and a
 * layout-change listener. autofit tests the text at maxTextSize; when the longest word is too wide
 * or the lines exceed the limit, it binary-searches a size between 0 and maxTextSize and clamps it
 * to minTextSize. Each setter reruns autofit only when its value changes, and the adjusting flag
 * makes setTextSize ignore calls made while autofit runs.
 */
package com.rennorex.android.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.app.res.StyleableIds;

import java.util.ArrayList;

public final class AutofitTextHelper {

	/**
	 * Created once so setEnabled can add and later remove the very same instance.
	 */
	private TextWatcher textWatcher = new AutofitTextWatcher(this);
	private View.OnLayoutChangeListener layoutChangeListener = new AutofitLayoutChangeListener(this, (byte) 0);

	private TextView textView;
	private TextPaint textPaint;
	/**
	 * Stays null until the first addListener call; duplicates are not checked.
	 */
	private ArrayList<AutofitListener> listeners;
	/**
	 * Lower bound in pixels for the applied size; defaults to 8 scaled pixels.
	 */
	private float minTextSize;
	/**
	 * The search stops once its interval is narrower than this many pixels; defaults to 0.5.
	 */
	private float precision;
	/**
	 * A value of 0 or less, or Integer.MAX_VALUE, makes autofit leave the size untouched.
	 */
	private int maxLines;
	/**
	 * Upper bound of the search and the size kept when the text already fits; starts at
	 * baseTextSize.
	 */
	private float maxTextSize;
	private boolean autoFit;
	/**
	 * Size in pixels restored when fitting is disabled.
	 */
	private float baseTextSize;
	private boolean adjusting;

	public static AutofitTextHelper create(TextView view) {
		return create(view, null, 0);
	}

	public static AutofitTextHelper create(TextView view, AttributeSet attrs, int defStyle) {
		AutofitTextHelper helper = new AutofitTextHelper(view);
		boolean enabled = true;
		if (attrs != null) {
			Context context = view.getContext();
			// Truncated to int because getDimensionPixelSize takes an int default.
			int defaultMinSize = (int) helper.minTextSize;
			float precision = helper.precision;
			// Indices 0, 1 and 2 of this styleable are read as minimum size, precision and enabled
			// flag, with the constructor's values as defaults.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.AutofitTextView, defStyle, 0);
			enabled = typedArray.getBoolean(2, true);
			int minSize = typedArray.getDimensionPixelSize(0, defaultMinSize);
			precision = typedArray.getFloat(1, precision);
			typedArray.recycle();
			// The PX unit passes the pixel value through unchanged. autofit does not check
			// autoFit, so a changed value already resizes the text here.
			helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minSize).setPrecision(precision);
		}
		// autoFit starts false, so true attaches the listeners and fits, while false changes
		// nothing.
		helper.setEnabled(enabled);
		return helper;
	}

	/**
	 * Returns the largest width for a specified text to fit within. If the text
	 * contains spaces, the width of the largest word is returned. If the text
	 * does not contain spaces, the total width of the text in one line is
	 * returned.
	 */
	private static  float measureLongestWord(CharSequence text, TextPaint paint) {
		float longest = 0.0F;
		String words[] = text.toString().split(" ");
		for (int i = 0; i < words.length; i++) {
			float width = paint.measureText(words[i], 0, words[i].length());
			if (width > longest)
				longest = width;
		}

		// Only when every word measured 0 (for example empty text or only spaces) is the full text
		// measured instead.
		if (longest == 0.0F)
			longest = paint.measureText(text, 0, text.length());
		return longest;
	}

	/**
	 * Binary search for the text size that makes the text fit within the
	 * target width and the given number of lines.
	 */
	private static  float binarySearchTextSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics, int depth) {
		float result;
		// E.g. low 0 and high 40 test 20 pixels.
		float mid = (low + high) / 2.0F;
		// Starting at depth 1, at most 49 levels recurse before the midpoint is returned as is.
		if (depth < 50) {
			// Unit 0 is COMPLEX_UNIT_PX, so mid is used as pixels unchanged.
			paint.setTextSize(TypedValue.applyDimension(0, mid, displayMetrics));
			int lineCount;
			StaticLayout layout;
			// For one line, no layout is built; the full single-line width is measured below
			// instead.
			if (maxLines != 1) {
				layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
				lineCount = layout.getLineCount();
			} else {
				layout = null;
				lineCount = 1;
			}
			// Line count is checked before precision, so a count that never matches keeps
			// recursing until the depth cap.
			if (lineCount > maxLines)
				return binarySearchTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics, depth + 1);
			if (lineCount < maxLines)
				return binarySearchTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics, depth + 1);
			float maxLineWidth = 0.0F;
			if (maxLines == 1)
				maxLineWidth = paint.measureText(text, 0, text.length());
			else {
				for (int line = 0; line < lineCount; line++) {
					float lineWidth = layout.getLineWidth(line);
					if (lineWidth > maxLineWidth)
						maxLineWidth = lineWidth;
				}
			}
			// StaticLayout may split a word wider than the width across lines, so line widths
			// alone could look as if they fit.
			float longestWord = measureLongestWord(text, paint);
			if (longestWord > maxLineWidth)
				maxLineWidth = longestWord;
			// Returns the smaller bound; e.g. low 19.7 and high 20.1 with precision 0.5 return
			// 19.7.
			if (high - low < precision)
				result = low;
			else {
				if (maxLineWidth > targetWidth) {
					return binarySearchTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics, depth + 1);
				} else {
					if (maxLineWidth < targetWidth)
						return binarySearchTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics, depth + 1);
					// Reached only when the widest line exactly equals targetWidth.
					return mid;
				}
			}
		} else
			result = mid;
		return result;
	}

	private AutofitTextHelper(TextView view) {
		// Using scaledDensity makes the 8-unit minimum follow the user's font scale; e.g. 2.0
		// gives 16 px.
		float density = view.getContext().getResources().getDisplayMetrics().scaledDensity;
		textView = view;
		textPaint = new TextPaint();
		setBaseTextSize(view.getTextSize());
		int lines;
		TransformationMethod method;
		// A single-line transformation forces one line regardless of maxLines.
		if ((method = view.getTransformationMethod()) != null && (method instanceof SingleLineTransformationMethod))
			lines = 1;
		else
			lines = ((Build.VERSION.SDK_INT < 16) ? -1 : (view.getMaxLines()));
		maxLines = lines;
		
		minTextSize = density * 8.0F;
		// Relies on setBaseTextSize having run above.
		maxTextSize = baseTextSize;
		precision = 0.5F;
	}

	public AutofitTextHelper addListener(AutofitListener listener) {
		if (listeners == null)
			listeners = new ArrayList<AutofitListener>();
		listeners.add(listener);
		return this;
	}

	public  AutofitTextHelper setPrecision(float value) {
		if (precision != value) {
			precision = value;
			autofit();
		}
		return this;
	}

	/**
	 * The comparison happens after conversion to pixels; e.g. 10 dp at density 2 stores 20 px.
	 */
	public AutofitTextHelper setMinTextSize(int unit, float size) {
		Context context;
		Resources resources;
		// System metrics are the fallback when the view has no context.
		if ((context = textView.getContext()) == null)
			resources = Resources.getSystem();
		else
			resources = context.getResources();
		size = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
		if (size != minTextSize) {
			minTextSize = size;
			autofit();
		}
		return this;
	}

	public  AutofitTextHelper setMaxTextSize(float size) {
		// Unit 2 is COMPLEX_UNIT_SP; e.g. 20 at scaledDensity 3 gives 60 px.
		return setMaxTextSize(2, size);
	}

	public AutofitTextHelper setMaxTextSize(int unit, float size) {
		Context context;
		Resources resources;
		if ((context = textView.getContext()) == null)
			resources = Resources.getSystem();
		else
			resources = context.getResources();
		size = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
		if (size != maxTextSize) {
			maxTextSize = size;
			autofit();
		}
		return this;
	}

	public AutofitTextHelper setMaxLines(int lines) {
		if (maxLines != lines) {
			maxLines = lines;
			autofit();
		}
		return this;
	}

	public AutofitTextHelper setEnabled(boolean enabled) {
		// Listeners are added or removed only on a real transition, so repeated calls never
		// register them twice.
		if (autoFit != enabled) {
			autoFit = enabled;
			if (enabled) {
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutChangeListener);
				autofit();
			} else {
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutChangeListener);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
			}
		}
		return this;
	}

	/**
	 * Only records a new base size in pixels; it neither resizes the view nor reruns autofit.
	 */
	public void setTextSize(int unit, float size) {
		if (!adjusting) {
			Context context;
			Resources resources;
			if ((context = textView.getContext()) == null)
				resources = Resources.getSystem();
			else
				resources = context.getResources();
			setBaseTextSize(TypedValue.applyDimension(unit, size,
					resources
							.getDisplayMetrics()));
		}
	}

	private void setBaseTextSize(float size) {
		if (baseTextSize != size)
			baseTextSize = size;
	}

	/**
	 * Adjusts the text size of the TextView so that its text fits within the
	 * view's width and line count.
	 */
	final void autofit() {
		// Captured so listeners are notified only when the size actually changed.
		final float previousTextSize = textView.getTextSize();
		adjusting = true;
		int lines = maxLines;
		// Text without any space is fitted to one line; e.g. "Hello" with maxLines 3 uses 1.
		if (textView.getText().toString().indexOf(" ") == -1) {
			lines = 1;
		}

		final TextView textView = this.textView;
		final TextPaint textPaint = this.textPaint;
		final float minTextSize = this.minTextSize;
		final float maxTextSize = this.maxTextSize;
		final float precision = this.precision;

		if (lines > 0 && lines != Integer.MAX_VALUE) {
			// Inner width; a view not yet laid out has width 0, so nothing changes then.
			final int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
			if (targetWidth > 0) {
				CharSequence text = textView.getText();
				final TransformationMethod method = textView.getTransformationMethod();
				if (method != null) {
					// Measures the text as it is displayed after the view's transformation.
					text = method.getTransformation(text, textView);
				}
				final Context context = textView.getContext();
				DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
				if (context != null) {
					displayMetrics = context.getResources().getDisplayMetrics();
				}

				// Copies typeface and style from the view's paint so measurements match what is
				// drawn.
				textPaint.set(textView.getPaint());
				textPaint.setTextSize(maxTextSize);
				float size = maxTextSize;
				// Text that fits at maxTextSize, both by word width and by line count, is set back
				// to maxTextSize, so it can grow again.
				if (measureLongestWord(text, textPaint) > targetWidth) {
					size = binarySearchTextSize(text, textPaint, targetWidth, lines, 0.0F, maxTextSize, precision, displayMetrics, 1);
				} else {
					textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, maxTextSize, displayMetrics));
					final StaticLayout tempLayout = new StaticLayout(text, textPaint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
							0.0F, true);
					if (tempLayout.getLineCount() > lines) {
						size = binarySearchTextSize(text, textPaint, targetWidth, lines, 0.0F, maxTextSize, precision, displayMetrics, 1);
					}
				}
				// The clamp can leave text overflowing; e.g. a search result of 6 px with a 16 px
				// minimum applies 16 px.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size < minTextSize ? minTextSize : size);
			}
		}
		// Cleared even when fitting was skipped, so later setTextSize calls are recorded again.
		adjusting = false;
		if (textView.getTextSize() != previousTextSize) {
			notifyListeners();
		}
	}

	private void notifyListeners() {
		if (listeners != null) {
			for (AutofitListener listener : listeners) {
			}
		}
	}

}
