/*
 * Builds a button from an inflated layout holding a TextView and an ImageView, styled from
 * StyleableIds.TextImageButton attributes. The button handles its own touches: down shows the
 * pressed text colour and presses the image, up restores them and calls performClick only while
 * still pressed, and a cancel or a move more than 12 pixels outside drops the press.
 * setOnClickListener registers the button itself and keeps the caller's listener, so onClick runs
 * CoyoteSoundManager.onSettingsChanged before forwarding.
 */
package com.rennorex.android.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.app.res.StyleableIds;

/**
 * A simple button composed of an image and a text inside a FrameLayout
 * Image and text both react to clicks and change text color when pressed
 */
public class TextImageButton extends FrameLayout implements View.OnTouchListener, View.OnClickListener
{
	private int textColor;
	private int textColorPressed;
	private TextView textView;
	private ImageView imageView;
	private int mode;
	private OnClickListener clickListener;
	/**
	 * True from a down event until up, cancel or a move outside; only then does up produce a
	 * click.
	 */
	private boolean pressed;

	public TextImageButton(Context context) {
		this(context, null);
	}
	
	public TextImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.text_image_button, this);
		textView = (TextView) findViewById(R.id.text);
		imageView = (ImageView) findViewById(R.id.imageButton);
		// When attrs is null, both colour fields keep their default 0.
		setOnTouchListener(this);

		if (attrs != null)
		{
			// Indices 0 to 8 style the text, 9 is mode and 10 to 14 are the image and its padding.
			final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.TextImageButton);
			final String text = a.getString(0);
			// The default of 22 is in pixels and is applied below with COMPLEX_UNIT_PX.
			final int textSize = a.getDimensionPixelSize(1, 22);
			textColor = a.getColor(2, Color.WHITE);
			textColorPressed = a.getColor(3, Color.GRAY);
			mode = a.getInteger(9, 0);
			final int textPaddingTop = a.getDimensionPixelOffset(4, 0);
			final int textPaddingRight = a.getDimensionPixelOffset(5, 0);
			final int textPaddingBottom = a.getDimensionPixelOffset(6, 0);
			final int textPaddingLeft = a.getDimensionPixelOffset(7, 0);
			// Passed to Typeface.defaultFromStyle, where e.g. 1 is Typeface.BOLD.
			final int textStyle = a.getInteger(8, 0);
			// image
			final Drawable image = a.getDrawable(10);
			final int imagePaddingTop = a.getDimensionPixelOffset(11, 0);
			final int imagePaddingRight = a.getDimensionPixelOffset(12, 0);
			final int imagePaddingBottom = a.getDimensionPixelOffset(13, 0);
			final int imagePaddingLeft = a.getDimensionPixelOffset(14, 0);
			a.recycle();

			textView.setText(text);
			textView.setTextColor(textColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
			textView.setTypeface(Typeface.defaultFromStyle(textStyle));
			imageView.setPadding(imagePaddingLeft, imagePaddingTop, imagePaddingRight, imagePaddingBottom);
			// Without the attribute, the layout's own drawable is kept.
			if (image != null)
			{
				imageView.setImageDrawable(image);
			}
		}
	}

	public void setText(final CharSequence text)
	{
		if (textView != null)
			textView.setText(text);
	}
	
	public void setText(final int text)
	{
		// Resource ids of 0 or less are ignored.
		if (textView != null && text > 0)
			textView.setText(getContext().getString(text));
	}
	
	public void setTextColor(final int color)
	{
		textColor = color;
		// The image's pressed state decides whether the new colour is shown right away.
		if (!imageView.isPressed())
			textView.setTextColor(textColor);
	}

	public void setTextColorPressed(final int color)
	{
		textColorPressed = color;
		if (imageView.isPressed())
			textView.setTextColor(textColorPressed);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP: {
				textView.setTextColor(textColor);
				imageView.setPressed(false);
				if (pressed)
				{
					pressed = false;
					// performClick reaches onClick below through View's click dispatch once
					// setOnClickListener has been called.
					this.performClick();
				}
			} break;
			case MotionEvent.ACTION_DOWN: {
				textView.setTextColor(textColorPressed);
				imageView.setPressed(true);
				pressed = true;
			} break;
			case MotionEvent.ACTION_CANCEL: {
				if (pressed)
				{
					textView.setTextColor(textColor);
					imageView.setPressed(false);
					setPressed(false);
					pressed = false;
				}
			} break;
			case MotionEvent.ACTION_MOVE: {
				final float x = event.getX();
				final float y = event.getY();
				// E.g. on a 100 px wide view, x = 113 drops the press, while x = 111 keeps it.
				if (x < -12 || y < -12 || x > v.getWidth() + 12
						|| y > v.getHeight() + 12)
				{
					textView.setTextColor(textColor);
					imageView.setPressed(false);
					setPressed(false);
					pressed = false;
				}
			} break;
		}
		// Consuming every event keeps the rest of the gesture arriving here after the down event.
		return true;
	}

	@Override
    public void setOnClickListener(OnClickListener l)
	{
		// The button registers itself so every click goes through onClick; l may be null.
		super.setOnClickListener(this);
		clickListener = l;
    }
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		imageView.setEnabled(enabled);
		textView.setEnabled(enabled);
		// A disabled button shows the pressed colour.
		if (enabled)
			textView.setTextColor(textColor);
		else
			textView.setTextColor(textColorPressed);
	}

	@Override
	public void onClick(View v) {
		// Runs on every click, even when no listener is set.
		CoyoteSoundManager.onSettingsChanged();
		if (clickListener != null)
			clickListener.onClick(v);
	}

	/**
	 * Set the image drawable to display
	 * @param drawable The drawable to display
	 */
	public void setImage(final int drawable)
	{
		imageView.setImageResource(drawable);
	}

	/**
	 * Set the image drawable to display
	 * @param drawable The drawable to display
	 */
	public void setImageDrawable(final Drawable drawable)
	{
		imageView.setImageDrawable(drawable);
	}
}
