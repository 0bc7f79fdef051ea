/*
 * Abstract panel that keeps the latest speed, limit, fix and overspeed state pushed to it, and
 * redraws through abstract setters that subclasses implement. Every constructor runs setUp, which
 * fetches the application and calls init. Attaching registers the theme listener, the alert
 * receiver and the speed controller listener in that order, and detaching removes them in reverse
 * order. Each state callback leads to updateSpeed or applyTheme, so text, color and image are
 * recomputed from the stored fields.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.SpeedPanelController;
import com.fenlerix.android.app.SpeedPanelListener;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.library.common.model.overspeed.OverspeedDisplayModel.OverspeedDisplayState;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the speed panels: while attached it follows the speed, the speed limit, the GPS fix and
 * the overspeed state from SpeedPanelController, the active alerts from the sticky
 * AlertListIntent, and the theme. Without a GPS fix the speed is hidden. Subclasses lay out the
 * panel and show what it hands them.
 */
public abstract class AbstractSpeedPanel extends FrameLayout implements SpeedPanelListener, ThemeListener {

    /**
     * Emptied and refilled on each AlertListIntent; subclasses read it in updateAlerts and
     * updateAverageSpeed.
     */
    protected final List<AlertModelOld> alerts = new ArrayList<AlertModelOld>();
    /** True while there is no GPS fix: the speed is not shown. */
    protected boolean hidden = true;
    protected CoyoteApplication guidanceApi;

    private int speedKmh;
    private int speedLimit;
    /**
     * Starts as UNKNOWN, which isOverspeed treats as not overspeeding until the controller reports
     * a state.
     */
    private OverspeedDisplayState overspeedState = OverspeedDisplayState.UNKNOWN;

    /**
     * Delivered on the main thread, so the list and the view updates happen on the UI thread. A
     * missing extra leaves the list empty. updateAlerts runs once, then updateAverageSpeed runs
     * for each alert.
     */
    private final CustomBroadcastReceiver alertListReceiver = new CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD) {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            alerts.clear();
            List<AlertModelOld> received = (List<AlertModelOld>) intent.getSerializableExtra("alert");
            if (received != null) {
                alerts.addAll(received);
            }
            updateAlerts();
            for (AlertModelOld alert : alerts) {
                updateAverageSpeed(alert);
            }
        }
    };

    public AbstractSpeedPanel(Context context) {
        super(context);
        setUp();
    }

    public AbstractSpeedPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public AbstractSpeedPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    private void setUp() {
        guidanceApi = CoyoteApplication.getInstance();
        // init runs from the base constructor, so when it runs the subclass's own field
        // initialisers have not yet been applied.
        init();
    }

    protected abstract void init();

    /** Sizes the inner layout on the panel image; called after each layout pass. */
    protected abstract void adjustSwitchLayoutSize();

    protected abstract void updateAlerts();

    public abstract void updateAverageSpeed(AlertModelOld alert);

    protected abstract void setCurrentSpeedText(String text);

    protected abstract void setCurrentSpeedColor(int color);

    protected abstract void setSpeedPanelImage(Drawable img);

    protected abstract void setPictogramTunnelImage(Drawable img);

    protected abstract void setSpeedFrameVisible(boolean visible);

    protected abstract void setPictogramTunnelVisible(boolean visible);

    /** Shows again what was hidden while there was no GPS fix. */
    protected void showContent() {
    }

    protected void onSpeedChanged() {
        updateSpeed();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerPreferenceListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterPreferenceListener();
        super.onDetachedFromWindow();
    }

    /** Starts following the speed, the alerts and the theme. */
    protected void registerPreferenceListener() {
        ThemeManager theme = guidanceApi.getThemeManager();
        theme.addListener(this);
        // Applied at once, so the panel images and text color are set before the first theme
        // change or speed callback.
        applyTheme(theme, null, isOverspeed());
        CustomLocalBroadcastManager.getInstance().registerReceiver(alertListReceiver, new IntentFilter("AlertListIntent"));
        SpeedPanelController.getInstance(getContext()).addListener(this);
    }

    protected void unregisterPreferenceListener() {
        SpeedPanelController.getInstance(getContext()).removeListener(this);
        CustomLocalBroadcastManager.getInstance().unregisterReceiver(alertListReceiver);
        guidanceApi.getThemeManager().removeListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Posted, not called directly, so the subclass sizes its inner layout after this
            // layout pass ends; this happens only when the bounds changed.
            post(new Runnable() {
                @Override
                public void run() {
                    adjustSwitchLayoutSize();
                }
            });
        }
    }

    protected void refreshLayout() {
        setSpeedFrameVisible(!hidden);
        requestLayout();
    }

    /** An alert is highlighted once the driver is inside its zone. */
    protected boolean isHighlighted(AlertModelOld alert) {
        // A distance of 0 or less counts as inside: -20 highlights the alert, 15 does not.
        return alert.getDistanceToBegin() <= 0;
    }

    public void setSpeedLimit(int speedLimit, int realTimeSpeedLimit) {
        this.speedLimit = speedLimit;
        updateSpeed();
    }

    public void applyTheme(ThemeManager theme, String countryName, boolean limitBroken) {
        // Callers pass isOverspeed(), so the red image follows the controller's overspeed state
        // only, not the speed-versus-limit test in updateSpeed.
        setSpeedPanelImage(theme.getDrawable(limitBroken ? "NavSpeedPanelRed" : "NavSpeedPanelNormal"));
        setPictogramTunnelImage(theme.getDrawable("NavSpeedPanelTunnel"));
        updateSpeed();
    }

    protected void updateSpeed() {
        ThemeManager theme = guidanceApi.getThemeManager();
        // Without a fix the text is empty rather than the last known speed.
        setCurrentSpeedText(hidden ? "" : String.valueOf(speedKmh));
        // Overspeed color when the controller reports overspeed or the stored speed exceeds a
        // positive limit: 95 with limit 90 turns red, while a limit of 0 never triggers this test.
        setCurrentSpeedColor(isOverspeed() || (speedLimit > 0 && speedKmh > speedLimit)
                ? theme.getColor("NavSpeedPanelTextOverspeedColor") : theme.getColor("NavSpeedPanelCurrentSpeedColor"));
    }

    private boolean isOverspeed() {
        // UNKNOWN and every other state count as not overspeeding.
        return overspeedState == OverspeedDisplayState.OVERSPEED
                || overspeedState == OverspeedDisplayState.OVERSPEED_TUTOR_ONLY
                || overspeedState == OverspeedDisplayState.OVERSPEED_TUTOR_FULL;
    }

    @Override
    public void onThemeChanged(ThemeManager manager, String theme, boolean night) {
        applyTheme(manager, theme, isOverspeed());
    }

    @Override
    public void onGpsFixChanged(boolean fix) {
        // hidden is updated first, so refreshLayout and updateSpeed both use the new fix state.
        hidden = !fix;
        if (fix) {
            showContent();
        }
        refreshLayout();
        updateSpeed();
    }

    @Override
    public void onGpsAvailabilityChanged(boolean available) {
        // The tunnel pictogram shows only when the GPS is unavailable while a fix is still held,
        // as when driving into a tunnel.
        setPictogramTunnelVisible(!available && !hidden);
    }

    @Override
    public void onOverspeedStateChanged(OverspeedDisplayState overspeedDisplayState) {
        overspeedState = overspeedDisplayState;
        // Re-applying the theme swaps the panel image between red and normal and then recolors the
        // speed.
        applyTheme(guidanceApi.getThemeManager(), null, isOverspeed());
    }

    @Override
    public void onSpeedChanged(int speedKmh) {
        this.speedKmh = speedKmh;
        // Goes through the overridable no-argument onSpeedChanged, so subclasses can hook each
        // speed update.
        onSpeedChanged();
    }

    @Override
    public void onSpeedLimitChanged(int speedLimitKmh, int speedLimitType) {
        setSpeedLimit(speedLimitKmh, speedLimitType);
    }
}
