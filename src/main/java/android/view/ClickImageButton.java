/*
 * Plays a configurable sound action through CoyoteSoundManager.sendSoundAction on every click,
 * then forwards to the caller's listener. The button installs itself as the real click listener
 * and stores the caller's one separately.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.intent.SoundIntent.SoundAction;

public class ClickImageButton extends ImageButton implements View.OnClickListener {
    private OnClickListener listener;
    /**
     * Defaults to PLAY_CLICK; onClick reads it on each click, so setSoundAction takes effect on
     * the next click.
     */
    private SoundAction soundAction = SoundAction.PLAY_CLICK;

    public ClickImageButton(Context context) {
        super(context);
    }

    public ClickImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSoundAction(SoundAction soundAction) {
        this.soundAction = soundAction;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Passing null still installs this, so clicks keep sending the sound action with nothing
        // to forward to.
        super.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        CoyoteSoundManager.sendSoundAction(this.soundAction);
        if (this.listener != null) {
            this.listener.onClick(v);
        }
    }
}
