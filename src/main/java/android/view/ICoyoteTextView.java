/*
 * Switches text between the requested typeface and Roboto assets depending on drive mode. A
 * drive-mode receiver is registered while the view is attached and removed on detach; each
 * notification calls onDriveModeChanged. setTypeface always records the requested typeface and
 * style so leaving drive mode can restore them.
 */
package android.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.drabefen.broadcast.DriveModeListener;
import com.fenlerix.android.drabefen.broadcast.MLDriveModeBroadcastReceiver;

public class ICoyoteTextView extends TextView implements DriveModeListener {
    /**
     * Static Roboto caches shared by all instances, loaded on first need.
     */
    private static Typeface boldTypeface = null;
    private static Typeface regularTypeface = null;
    /**
     * Starts false, so setTypeface passes the requested font straight through until a drive-mode
     * notification arrives.
     */
    private boolean driveMode;
    private MLDriveModeBroadcastReceiver receiver;
    private int textStyle;
    private Typeface typeface;

    public ICoyoteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ICoyoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ICoyoteTextView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
        // Registration is skipped when no manager instance exists.
        if (localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(this.receiver, MLDriveModeBroadcastReceiver.createIntentFilter());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        CustomLocalBroadcastManager.getInstance().unregisterReceiver(this.receiver);
        super.onDetachedFromWindow();
    }

    private void init() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        // The receiver is built once per view with the MAIN_THREAD callback constant and this view
        // as listener, and is reused across attach/detach cycles.
        this.receiver = new MLDriveModeBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD, this);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Saved before the mode check so the original pair can be restored when drive mode ends.
        this.textStyle = style;
        this.typeface = tf;
        if (!this.driveMode) {
            super.setTypeface(tf, style);
        } else if (style == 1) {
            if (boldTypeface == null) {
                boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
            }
            super.setTypeface(boldTypeface);
        } else {
            if (regularTypeface == null) {
                regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            }
            super.setTypeface(regularTypeface);
        }
    }

    /**
     * Same mapping as the drive-mode branch of setTypeface, but without recording the style, so
     * onDriveModeChanged can reapply fonts without overwriting the saved pair.
     */
    private void applyTypeface(int style) {
        AssetManager assetManager = getContext().getAssets();
        if (style == 1) {
            if (boldTypeface == null) {
                boldTypeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Bold.ttf");
            }
            super.setTypeface(boldTypeface);
            return;
        }
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Regular.ttf");
        }
        super.setTypeface(regularTypeface);
    }

    @Override
    public final void onDriveModeChanged(boolean mode) {
        this.driveMode = mode;
        if (mode) {
            applyTypeface(this.textStyle);
        } else {
            // Until setTypeface has been called, the saved pair is still its defaults, null and 0.
            super.setTypeface(this.typeface, this.textStyle);
        }
    }
}
