/*
 * Inflates a confirmation-message layout and exposes setters for its time text, its central text
 * and two image buttons. Each button gets a drawable that switches between a normal and a pressed
 * image. A click on either button goes to a single listener as a boolean, which is true only for
 * the right button, so setListener is expected to be called before any button can be clicked.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.StateListDrawableBuilder.State;
import com.rennorex.android.layout.TextImageButton;

public class NavConfirmMessage extends FrameLayout implements View.OnClickListener {

	public enum ButtonState {
		GONE,
		VISIBLE;
	}

	private OnVisibilityChangeListener listener;
	private TextView timeText;
	private TextView centralText;
	private TextImageButton leftButton;
	private TextImageButton rightButton;

	public NavConfirmMessage(Context context) {
		super(context);
		initViews(context);
	}

	public NavConfirmMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public NavConfirmMessage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context)
	{
		// inflate attaches the layout's views to this frame, so the findViewById lookups below
		// only work after this call.
		inflate(context, R.layout.confirm_message, this);
		timeText = (TextView) findViewById(R.id.time_text);
		centralText = (TextView) findViewById(R.id.central_text);
		leftButton = (TextImageButton) findViewById(R.id.left_message_button);
		leftButton.setOnClickListener(this);
		rightButton = (TextImageButton) findViewById(R.id.right_message_button);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void setBackground(Drawable background) {
		setBackgroundDrawable(background);
	}

	public void setCentralText(int text, int color)
	{
		centralText.setText(text);
		centralText.setTextColor(color);
	}

	public void setLeftButton(ButtonState state, Drawable normal, Drawable pressed)
	{
		// The left button never shows a label: it gets an empty string and zero text colours. With
		// GONE the two drawables are not used.
		applyButtonState(leftButton, state, normal, pressed, "", 0, 0);
	}

	public void setRightButton(Drawable normal, Drawable pressed, String label, int textColor, int colorPressed)
	{
		// The right button is always made visible. Only its label and colours vary.
		applyButtonState(rightButton, ButtonState.VISIBLE, normal, pressed, label, textColor, colorPressed);
	}

	/**
	 * For VISIBLE, the button shows the pressed drawable while pressed and the normal one
	 * otherwise. For GONE it is only hidden, so it keeps the drawable and text it had before.
	 */
	private static void applyButtonState(TextImageButton button, ButtonState state, Drawable normal, Drawable pressed, String label, int textColor, int colorPressed) {
		switch (state) {
		case VISIBLE:
			button.setVisibility(View.VISIBLE);
			final Drawable drawable =
					StateListDrawableBuilder.create()
							.addState(normal, State.NOT_PRESSED)
							.addState(pressed, State.PRESSED)
							.build();
			button.setImageDrawable(drawable);
			button.setText(label);
			button.setTextColor(textColor);
			button.setTextColorPressed(colorPressed);
			break;
		case GONE:
			button.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void setTime(int time, int color)
	{
		// The value is printed as minutes, so a time of 12 displays "12 min".
		timeText.setText(String.valueOf(time) + " min");
		timeText.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		// A click on the left button, or on any other view, leaves status false. Only the right
		// button's id sets it to true.
		boolean status = false;
		switch (v.getId()) {
		case R.id.right_message_button:
			status = true;
			break;
		default:
			break;
		}
		// Called without a null check, so a listener must already be set by setListener.
		listener.onVisibilityChanged(status);
	}

	public void setListener(OnVisibilityChangeListener listener) {
		this.listener = listener;
	}
}
