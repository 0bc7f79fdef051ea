/*
 * Reads its look from styled attributes once, in the constructor. The setters change progress,
 * finished colour or stroke width and request a redraw. onDraw paints two arcs of one ring: first
 * the unfinished remainder, then the finished part from the arc's start, optionally with the
 * progress number and suffix centred.
 */
package com.rennorex.android.layout.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerix.android.app.res.StyleableIds;

/**
 * Progress ring drawn as an open arc: the finished part in one colour, the rest in another, with
 * the progress as text in its middle.
 */
public class ArcProgress extends View {

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();

	private int progress;
	private float max;
	private float arcAngle;
	private float strokeWidth;
	private int finishedStrokeColor;
	private int unfinishedStrokeColor;
	private String suffixText;
	private boolean displayPercent;

	public ArcProgress(Context context) {
		this(context, null);
	}

	public ArcProgress(Context context, AttributeSet attrs) {
		// The default style comes from the theme's arcProgressStyle attribute.
		this(context, attrs, StyleableIds.Themes[StyleableIds.Themes_arcProgressStyle]);
	}

	public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ArcProgress, defStyleAttr, 0);
		progress = a.getInt(StyleableIds.ArcProgress_arc_progress, 0);
		// The default arc of 288 degrees leaves a 72 degree gap, which the start angle in onDraw
		// centres at the bottom.
		arcAngle = a.getInt(StyleableIds.ArcProgress_arc_angle, 288);
		strokeWidth = a.getDimension(StyleableIds.ArcProgress_arc_stroke_width, 4 * density);
		max = a.getFloat(StyleableIds.ArcProgress_arc_max, 100);
		unfinishedStrokeColor = a.getColor(StyleableIds.ArcProgress_arc_unfinished_color, Color.GRAY);
		finishedStrokeColor = a.getColor(StyleableIds.ArcProgress_arc_finished_color, Color.WHITE);
		textPaint.setTextSize(a.getDimension(StyleableIds.ArcProgress_arc_text_size, 18 * density));
		textPaint.setColor(a.getColor(StyleableIds.ArcProgress_arc_text_color, Color.WHITE));
		suffixText = a.getString(StyleableIds.ArcProgress_arc_suffix_text);
		displayPercent = a.getBoolean(StyleableIds.ArcProgress_display_percent, false);
		a.recycle();
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setFinishedStrokeColor(int finishedStrokeColor) {
		this.finishedStrokeColor = finishedStrokeColor;
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounds are inset by half the stroke width so the stroke's outer edge stays inside
		// the view.
		float half = strokeWidth / 2f;
		arcBounds.set(half, half, getWidth() - half, getHeight() - half);
		// Centres the arc on 270 degrees, the top in Canvas angles; with 288 degrees, the arc
		// starts at 126 and ends at 414, that is 54.
		float startAngle = 270 - arcAngle / 2f;
		// Progress as a fraction of max, capped at 1, turned into degrees; for example, 50 of 100
		// on a 288 degree arc gives 144; a max of 0 or less draws no finished part.
		float finishedSweep = max > 0 ? Math.min(progress / max, 1f) * arcAngle : 0;
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setColor(unfinishedStrokeColor);
		// The remainder starts where the finished part ends.
		canvas.drawArc(arcBounds, startAngle + finishedSweep, arcAngle - finishedSweep, false, arcPaint);
		arcPaint.setColor(finishedStrokeColor);
		// The finished part is drawn last, so it lies over the remainder's round cap where the two
		// meet.
		canvas.drawArc(arcBounds, startAngle, finishedSweep, false, arcPaint);
		if (displayPercent) {
			// The raw progress value is shown, not a percentage of max.
			String text = progress + (suffixText == null ? "" : suffixText);
			// Ascent is negative, so this baseline puts the middle between ascent and descent at
			// the view's vertical centre.
			float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(text, getWidth() / 2f, y, textPaint);
		}
	}
}
