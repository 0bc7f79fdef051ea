/*
 * Circular progress gauge made from an inflated layout holding an arc bar, a background image and
 * a quarter image. Callers set the progress and the arc color. The arc's size, bottom margin and
 * stroke are worked out from the view's width on each layout whose bounds change. The two images
 * come from the current theme while the view is attached to a window.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.android.layout.progress.ArcProgress;

/**
 * User confirmation alert progression. It provides a circular progress bar, with a background image and an optional quarter image.
 */
public class NavAlertProgress extends FrameLayout implements ThemeListener {


    private ArcProgress progressBar;
    private ImageView progressBackground;
    private ImageView quarterImage;
    /**
     * Selects the thicker of the two stroke ratios. It is only read in onLayout, so a change shows
     * at the next layout whose bounds change.
     */
    private boolean maxBarWidth = false;

    public NavAlertProgress(Context context) {
        this(context, null);
    }

    public NavAlertProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavAlertProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.alert_progress, this);
        progressBar = (ArcProgress) findViewById(R.id.progress_bar);
        progressBackground = (ImageView) findViewById(R.id.progress_background);
        quarterImage = (ImageView) findViewById(R.id.progress_quarter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The registration lasts only while attached, because onDetachedFromWindow removes it, so
        // a detached gauge gets no theme updates.
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
    }

    public void setProgressColor(int color) {
        progressBar.setFinishedStrokeColor(color);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example: a width of 400 gives a bar of (int)(400 × 0.93829113) = 375 px square and a
        // stroke of about 29.7 px, or 38.0 px with maxBarWidth. The bottom margin is (int)(-375 ×
        // 0.40809444) = -153 px.
        if (changed) {
            int width = this.getWidth();
            // Height is set equal to width, so only the width drives the sizing. A zero width
            // leaves the arc's layout params untouched.
            if (width > 0) {
                int height = width;
                int newBarWidth = (int) (height * 0.93829113f);
                float newStrokeWidth;
                if (maxBarWidth) {
                    newStrokeWidth = width * 0.094936706f;
                }else {
                    newStrokeWidth = width * 0.07436709f;
                }

                int bottomOffset = (int) (-newBarWidth * 0.40809444f);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
                lp.width = newBarWidth;
                lp.height = newBarWidth;
                lp.bottomMargin = bottomOffset;
                progressBar.setLayoutParams(lp);

                progressBar.setStrokeWidth(newStrokeWidth);
            }
        }
    }

    public void setMaxBarWidth(boolean maxBarWidth) {
        this.maxBarWidth = maxBarWidth;
    }

    @Override
    public final void onThemeChanged(ThemeManager themeManager, String name, boolean jumpTheme) {
        progressBackground.setImageDrawable(themeManager.getDrawable("NavSpeedPanelBackground"));
        quarterImage.setImageDrawable(themeManager.getDrawable("NavProgressQuarter"));
    }

    public void setQuarterVisible(boolean visible) {
        quarterImage.setVisibility((visible) ? VISIBLE : GONE);
    }
}
