/*
 * Inflates the validation layout into this LinearLayout and binds the icon and text views that
 * setFavoriteText and setFavoriteIcon fill. A Handler created in init carries the timed hide: show
 * posts it, and hide and cancelHide remove it. The confirm listener is optional and is read at the
 * moment the banner hides.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;

/**
 * Banner that confirms an action and hides itself after 5 s or on tap. Either way onConfirm is
 * called once, as a tap drops the pending timeout.
 */
public class ValidationView extends LinearLayout implements View.OnClickListener {
    private ImageView iconView;
    private TextView textView;
    private Handler handler;
    private Runnable hideRunnable;
    /**
     * May stay null, and both hiding paths check it first. Only the timeout and the tap call it;
     * hide() does not.
     */
    OnConfirmListener displayListener = null;

    public void setValidationDisplayListener(OnConfirmListener displayListener){
        this.displayListener = displayListener;
    }

    public ValidationView(Context context) {
        super(context);
        init();
    }

    public ValidationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValidationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.validation, this);
        iconView = (ImageView)findViewById(R.id.validation_icon);
        textView = (TextView)findViewById(R.id.validation_text);
        // Taps reach this anonymous listener, not the class's own onClick. It removes the pending
        // timeout before hiding, so onConfirm is not called a second time.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelHide();
                setVisibility(GONE);
                if(displayListener != null){
                    displayListener.onConfirm();
                }
            }
        });

        handler = new Handler();
        // Runs on the handler's thread 5000 ms after show, unless cancelHide removed it first.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                if(displayListener != null){
                    displayListener.onConfirm();
                }

            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final void show() {
        this.setVisibility(VISIBLE);
        // The timeout counts from this call.
        handler.postDelayed(hideRunnable, 5000);
    }

    /** Hides the banner at once, dropping the pending automatic hide. */
    public final void hide() {
        cancelHide();
        setVisibility(GONE);
    }

    /**
     * Removes pending timeouts only. Visibility and listener are untouched, so a shown banner
     * stays up with no automatic hide.
     */
    public final void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onClick(View view) {

    }

    public void setFavoriteText(String text) {
        textView.setText(text);
    }

    public void setFavoriteIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }
}
