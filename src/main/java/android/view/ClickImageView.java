/*
 * Routes clicks through itself so that each one calls CoyoteSoundManager.onSettingsChanged before
 * the caller's listener. The caller's listener is stored, not handed to the platform.
 */
package android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lordevia.sound.CoyoteSoundManager;

public class ClickImageView extends ImageView implements View.OnClickListener {
    private OnClickListener listener;

    public ClickImageView(Context context) {
        super(context);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A null listener still installs this, leaving the view clickable with only the
        // sound-manager call.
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
