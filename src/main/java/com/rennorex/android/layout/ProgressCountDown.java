/*
 * Shows a countdown as a number over an image bar that rotates around its centre. The constructor
 * inflates the layout, applies the white colours and creates a Handler whose messages drive the
 * view: what 0 configures and starts the rotation and shows the start value, what 2 updates the
 * number, and what 1 only reads the listener. setDuration builds a RotateAnimation whose start
 * angle reflects the time already elapsed. onMeasure sizes the text to 65% of the bar's spec.
 */
package com.rennorex.android.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlerix.android.app.jump.R;

import java.lang.ref.WeakReference;

/**
 * This class represent a progress that displays a centered information and a 
 * progress.
 */
public class ProgressCountDown extends FrameLayout implements Handler.Callback {

	public enum ProgressColor {
		DARK,
		WHITE
	}

	/**
	 * Held weakly so this view does not keep the listener alive; handleMessage dereferences it for
	 * what 0 and 1, so setListener must run before those messages arrive.
	 */
	private WeakReference <CountDownListener> listenerRef;
	private int pendingValue;
	private AutoResizeTextView valueText;
	private ImageView barView;
	private RotateAnimation animation;
	private int lastValue;
	private Handler handler; 
	
	
	public ProgressCountDown (final Context context) {
		this(context, null);
	}
	

	public ProgressCountDown(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ProgressCountDown(final Context context, final AttributeSet attrs, final int defaultStyleId) {
		super(context, attrs, defaultStyleId);
		this.pendingValue = 0;
		this.lastValue = pendingValue;
		
		this.inflate(context, R.layout.progresscountdownview, this);
		valueText = (AutoResizeTextView) findViewById(R.id.progresscountdownview_text);
		barView = (ImageView) findViewById(R.id.progresscountdownview_bar);
		setProgressColor(ProgressColor.WHITE);
		// Handler(Callback) binds to the constructing thread's Looper and routes messages to
		// handleMessage.
		handler = new Handler(this);
	}

	public void setListener(final CountDownListener l) {
		this.listenerRef = new WeakReference<CountDownListener>(l);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An UNSPECIFIED dimension sets no bound, so the other one is taken.
		final int form = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec)
				? widthMeasureSpec : heightMeasureSpec;
		// E.g. a 300 px spec gives the text an exact 195 px square.
		final int minSpec = MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(form) * 0.65), MeasureSpec.EXACTLY);
		this.valueText.measure(minSpec, minSpec);
		this.barView.measure(form, form);
	}
	
	public void setDuration(final long duration) {
		// With time equal to the whole duration in seconds, the start angle is 0 and the bar turns
		// a full circle.
		this.setDuration(duration, (int) duration / 1000);
	}
	
	public void setDuration(final long duration, final int time) {
		final int d = (int)duration / 1000;
		// d is total seconds and time is remaining seconds; e.g. 60000 ms with 15 left gives
		// (45*360)/60 = 270, rotating 270 to 360. A duration under 1000 ms makes d 0 and divides
		// by zero.
		final int from = ((d-time) * 360) / d;
		this.animation = new RotateAnimation(from, 360, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Only the remaining seconds are animated.
		animation.setDuration(time * 1000);
		final LinearInterpolator interpolator = new LinearInterpolator();
		animation.setInterpolator(interpolator);
	}
	
	public void setValue(final int value) {
		this.valueText.setText(Integer.toString(value));
	}
	
	public void setProgressColor(final ProgressColor color) {
		if (ProgressColor.DARK == color) {
			barView.setBackgroundResource(R.drawable.dark_declarationview_progress);
			valueText.setTextColor(0xFF555555);
		} else {
			barView.setBackgroundResource(R.drawable.white_declarationview_progress);
			valueText.setTextColor(0xFFFFFFFF);
		}
	}
	
	@Override
	public boolean handleMessage(final Message msg) {
		switch (msg.what) {
		case 0: {
			// init and start progress
			setDuration(msg.arg1*1000, msg.arg2);
			setValue(msg.arg2);
			if (animation == null) {
				setDuration(1000, 1000);
			}
			barView.startAnimation(animation);
			final CountDownListener listener = listenerRef.get();
			if (listener != null) {
				// listener is not notified
			}
			break;
		}
		case 1: {
			final CountDownListener listener = listenerRef.get();
			if (listener != null) {
				// listener is not notified
			}
			break;
		}
		case 2: {
			// update progress
			setValue(msg.arg1);
			break;
		}
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
