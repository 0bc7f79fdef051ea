/*
 * Panel showing a spinner and a message while guidance is starting, computing a route or waiting
 * for a position. Guidance state callbacks choose the message, and theme callbacks set the text
 * color and the panel background. Both listeners are held only while the view is attached.
 * Visibility changes are animated on the inner content panel: a show scales it up, and a hide
 * scales it down and only hides the whole view when that animation ends. Tapping the panel opens
 * the jump menu.
 */
package com.fenlerix.android.jump.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.GuidanceStateListener;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

/**
 * Indicator displayed while the route is calculated or a position is awaited.
 */
public class NavCalculating extends LinearLayout implements GuidanceStateListener, ThemeListener {

    private ViewGroup contentPanel;
    private ProgressBar progressBar;
    private TextView calculatingText;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * True between a hide request and the next show. The scale-down's end callback checks it, so a
     * hide overtaken by a show does not turn the view GONE.
     */
    private boolean hideRequested;

    public NavCalculating(Context context) {
        super(context);
        initViews(context);
    }

    public NavCalculating(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NavCalculating(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.nav_calculating, this);

        contentPanel = (ViewGroup) findViewById(R.id.content_panel);
        calculatingText = (TextView) findViewById(R.id.calculating_text);
        progressBar = (ProgressBar) findViewById(R.id.calculating_progress);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.scaleup);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.scaledown);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) { }
            @Override
            public final void onAnimationRepeat(Animation animation) { }
            @Override
            public final void onAnimationEnd(Animation animation) {
                if (hideRequested) {
                    // super is used because this class's own setVisibility would start another
                    // animation instead of hiding the view.
                    NavCalculating.super.setVisibility(View.GONE);
                }
            }
        });

        contentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The view's context must be an Activity, or this cast throws.
                JumpNavigator.openJumpMenu((Activity) getContext());
            }
        });

    }

    @Override
    public void setClickable(final boolean clickable) {
        // Only the content panel changes, since it holds the click listener; the outer layout's
        // own clickable flag is left as it was.
        contentPanel.setClickable(clickable);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Runs when the requested value differs, or on a show while a hide is still animating,
        // because the view still reports VISIBLE then. Example: VISIBLE then GONE starts the
        // scale-down with the view still VISIBLE. A second GONE before it ends again differs from
        // VISIBLE, so the scale-down restarts.
        if (visibility != getVisibility() || (visibility == View.VISIBLE && hideRequested)) {
            hideRequested = visibility != View.VISIBLE;
            // show container first
            if (visibility == View.VISIBLE) {
                // To show, the view becomes visible before the scale-up so the animation is seen.
                // A GONE or INVISIBLE request keeps the view visible until the scale-down ends,
                // and then sets it to GONE unless a show came meanwhile.
                super.setVisibility((visibility));
                contentPanel.setVisibility(visibility);
            }
            // apply animation
            contentPanel.startAnimation(visibility == View.VISIBLE ? showAnimation : hideAnimation);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // listen to theme
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
        // listen to guidance state
        CoyoteGuidance.getInstance().addStateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes both listeners added in onAttachedToWindow, before the base detach runs.
        CoyoteGuidance.getInstance().removeStateListener(this);
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onThemeChanged(ThemeManager themeManager, String name, boolean jumpTheme) {
        calculatingText.setTextColor(themeManager.getColor("GuidanceInstructionText"));
        contentPanel.setBackgroundDrawable(themeManager.getDrawable("JumpPanel"));
    }

    @Override
    public final void onStateChanged(CoyoteGuidance.GuidanceState state) {
        // Any other state leaves the text and the spinner as they were. Nothing here hides the
        // spinner or the panel.
        switch (state) {
            case STARTED:
            case CALCULATING_ROUTE:
                progressBar.setVisibility(VISIBLE);
                calculatingText.setText(R.string.nav_calculating_route);
                break;
            case WAITING_FOR_POSITION:
            case WAITING_FOR_GPS:
                progressBar.setVisibility(VISIBLE);
                calculatingText.setText(R.string.search_waiting_for_position);
                break;
            default:
        }
    }
}
