/*
 * Draws text with subpixel positioning and always in Century Gothic from the app assets, ignoring
 * the requested Typeface. The static helper applies the same bold/regular mapping to any TextView,
 * sharing two lazily loaded static Typefaces.
 */
package android.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class N3TextView extends TextView {
    private static Typeface boldTypeface = null;
    private static Typeface regularTypeface = null;

    public N3TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public N3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public N3TextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        N3TextView.setTypeface(this, style);
    }

    /**
     * Style 1 (Typeface.BOLD) maps to the bold file and any other value, such as 2 for italic, to
     * the regular one; each file is read at most once, on first use, because the result is cached
     * in the static fields.
     */
    public static void setTypeface(TextView textView, int style) {
        AssetManager assets = textView.getContext().getAssets();
        if (style == 1) {
            if (boldTypeface == null) {
                boldTypeface = Typeface.createFromAsset(assets, "fonts/century_gothic_bold.ttf");
            }
            textView.setTypeface(boldTypeface);
            return;
        }
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(assets, "fonts/century_gothic.ttf");
        }
        textView.setTypeface(regularTypeface);
    }
}
