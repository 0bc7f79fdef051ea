/*
 * Wraps click handling so that each click calls CoyoteSoundManager.onSettingsChanged before the
 * caller's listener. The button registers itself as the real listener and keeps the caller's one
 * in a field.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lordevia.sound.CoyoteSoundManager;

public class ClickButton extends Button implements View.OnClickListener {
    private OnClickListener listener;

    public ClickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickButton(Context context) {
        super(context);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Registering this even when listener is null still marks the view clickable, so a click
        // then only makes the sound-manager call.
        super.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        CoyoteSoundManager.onSettingsChanged();
        if (this.listener != null) {
            this.listener.onClick(v);
        }
    }
}
