/*
 * Forces Century Gothic from the app assets on every setTypeface call and calls
 * CoyoteSoundManager.onSettingsChanged before the caller's click listener. Both fonts load lazily
 * into static fields, so all instances share one Typeface per style.
 */
package android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;

public class ClickTextView extends TextView implements View.OnClickListener {
    /**
     * These caches are separate from N3TextView's, although both load the same asset files.
     */
    private static Typeface boldTypeface = null;
    private static Typeface regularTypeface = null;
    private OnClickListener listener;

    public ClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickTextView(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // The passed Typeface is ignored; only style 1 (Typeface.BOLD) picks the bold file, so
        // italic or bold-italic (3) both get the regular font.
        if (style == 1) {
            if (boldTypeface == null) {
                boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/century_gothic_bold.ttf");
            }
            super.setTypeface(boldTypeface);
        } else {
            if (regularTypeface == null) {
                regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/century_gothic.ttf");
            }
            super.setTypeface(regularTypeface);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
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
