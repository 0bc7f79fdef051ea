/*
 * Banner that starts with a "waiting for position" message and switches to a GPS-lost message when
 * told by phase callbacks. onFinish shows it once per loss with a sound, and onSuspend hides it
 * and stops the sound watchdog. The owner registers and unregisters the GPS receiver, which
 * reports to this view as its PhaseListener. On each size change it also builds gradient colours
 * and stops from theme colours.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.GpsStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.PhaseListener;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.ThemeManager;

public class NavToast extends FrameLayout implements PhaseListener {
    /**
     * True from the first shown loss until the next onSuspend, so repeated onFinish calls do not
     * replay the sound.
     */
    private boolean gpsLost = false;
    private boolean updating = false;
    TextView messageView;
    private GpsStateBroadcastReceiver gpsStateReceiver;
    int[] gradientColors;
    float[] gradientPositions;

    public NavToast(Context context) {
        super(context);
        init();
    }

    public NavToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        final ThemeManager theme = CoyoteApplication.getInstance().getThemeManager();
        gpsStateReceiver = new GpsStateBroadcastReceiver(this);
        messageView = new TextView(getContext());
        messageView.setTextColor(theme.getColor("NavToastTextColor"));

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.s16));
        messageView.setText(getContext().getString(R.string.search_waiting_for_position));
        messageView.setGravity(Gravity.CENTER);

        // setBackground exists from API 16, and older devices use setBackgroundDrawable for the
        // same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(theme.getDrawable("NavToast"));
        }else{
            setBackgroundDrawable(theme.getDrawable("NavToast"));
        }

        // Ten dp of horizontal margin on each side of the text, for example 30 px at density 3.
        int space = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutParams.setMargins(space, 0, space, 0);
        addView(messageView, layoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if( changed )
        {
            int w = getWidth();
            int h = getHeight();
            // Non-short-circuit &; both operands are plain comparisons, so the result matches &&.
            boolean haveNewDimensions = w > 0 & h > 0 ;
            if (haveNewDimensions){
                // A FrameLayout skips onDraw by default, so this re-enables drawing once a real
                // size is known.
                setWillNotDraw(false);
                final ThemeManager theme = CoyoteApplication.getInstance().getThemeManager();

                int colorEnd = theme.getColor("NavToastColorStartAndEnd");
                int colorStart = theme.getColor("NavToastColor");
                // The start colour holds from 0 to 0.7 and then blends into the end colour at 1.
                gradientColors = new int[]{colorStart, colorStart, colorEnd};

                gradientPositions = new float[]{0f, 0.7f, 1f};
                invalidate();
            }
        }
    }

    /**
     * Each call should be matched by unregisterGpsReceiver. The receiver was built in init with
     * this view as its listener.
     */
    public final void registerGpsReceiver() {
        CustomLocalBroadcastManager.getInstance().registerReceiver(gpsStateReceiver, GpsStateBroadcastReceiver.getIntentFilter());
    }

    public final void unregisterGpsReceiver() {
        CustomLocalBroadcastManager.getInstance().unregisterReceiver(gpsStateReceiver);
    }

    @Override
    public final void onBegin() {}

    @Override
    public final void onSuspend() {
        this.setGpsLostVisible(false);
    }

    @Override
    public final void onFinish() {
        this.setGpsLostVisible(true);
    }

    /**
     * Synchronized on this view. Showing does nothing if a loss is already shown. Hiding always
     * sets INVISIBLE, which keeps layout space, and stops the watchdog only after a shown loss.
     */
    synchronized private void setGpsLostVisible(boolean visible) {
        if(visible) {
            if(!this.gpsLost && !updating) {
                updating = true;
                CoyoteSoundManager.playGpsLost();
                this.messageView.setText(getContext().getString(R.string.gps_lost));
                setVisibility(View.VISIBLE);
                this.gpsLost = true;
                updating = false;
            }
        }
        else {
            setVisibility(View.INVISIBLE);
            updating = false;
            if(this.gpsLost) {
                CoyoteSoundManager.stopWatchdog();
                // visible is false in this branch, so this clears the loss flag.
                this.gpsLost = visible;
            }
        }
    }
}
