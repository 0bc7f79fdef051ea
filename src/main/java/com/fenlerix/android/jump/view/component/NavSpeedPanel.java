/*
 * Speed panel that shows the speed limit, the current speed and the inherited list of alerts. It
 * shows a progress bar, a pictogram, a second-alert marker, a last-confirmation time and, for
 * danger zones, an average speed. updateAlerts rebuilds the alert part from the first two entries
 * of alerts. updateAverageSpeed refreshes progress and the average speed between those rebuilds. A
 * Handler runs hideRunnable, which flips between the pictogram and the speed layout every 2.5 s.
 * The cycle starts when a new first-alert id appears and stops on a tap or when the list empties.
 * A default-preference listener keeps the progress quarters in step with the
 * display_alert_quarters setting.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MagicTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevia.alertsound.AlertSoundMapper;
import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.android.layout.CoyoteAutoResizeTextView;

public class NavSpeedPanel extends AbstractSpeedPanel implements SharedPreferences.OnSharedPreferenceChangeListener {

    private MagicTextView speedLimitText;
    private ImageView unlimitedSpeedImage;
    private CoyoteAutoResizeTextView currentSpeedText;
    private ImageView speedPanelImage;
    private ImageView secondAlertImage;
    ImageView pictogramImage;
    private ImageView chronoImage;
    private TextView timeLastAckText;
    private LinearLayout pictogramLayout;
    LinearLayout lastAckLayout;
    private FrameLayout speedLayout;
    private FrameLayout switchLayout;
    private CoyoteAutoResizeTextView averageSpeedText;
    private LinearLayout averageSpeedLayout;
    private CoyoteAutoResizeTextView averageText;
    private FrameLayout speedFrame;

    private ImageView pictogramTunnelImage;
    private LinearLayout pictogramTunnelLayout;
    /**
     * Set by setSpeedLimit when the limit is 255, and read by showContent to bring the unlimited
     * image back.
     */
    private boolean unlimited;

    private NavAlertProgress alertProgress;

    /**
     * Unique id of the first alert at the last updateAlerts. A different id restarts the toggle
     * timer, and null means no alert was shown.
     */
    private String lastAlertUniqueId;

    /**
     * True while the pictogram layout is visible instead of the speed layout. setPictogramState
     * writes it, and the cycle and taps invert it.
     */
    boolean pictogramShown;
    Handler handler;
    private int lastAverageSpeed;

    /**
     * Posts itself again on each run, so once posted it repeats until handler.removeCallbacks
     * drops it.
     */
    Runnable hideRunnable;

    /**
     * Delay before the first toggle after a new alert appears.
     */
    private final int displayDelayMs = 2500;
    private final int refreshDelayMs = 2500;


    public NavSpeedPanel(Context context) {
        super(context);
    }

    public NavSpeedPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavSpeedPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        handler = new Handler();
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick hides the last-confirmation row for good, inverts the pictogram state
                // and schedules the next tick 2500 ms later.
                if (lastAckLayout.getVisibility() == View.VISIBLE) {
                    lastAckLayout.setVisibility(GONE);
                }
                setPictogramState(!pictogramShown);
                handler.postDelayed(hideRunnable, 2500);
            }
        };

        inflate(getContext(), R.layout.nav_speed_panel, this);
        alertProgress = (NavAlertProgress) findViewById(R.id.alert_progress);
        speedLimitText = (MagicTextView) findViewById(R.id.speed_limit);
        currentSpeedText = (CoyoteAutoResizeTextView) findViewById(R.id.current_speed);
        unlimitedSpeedImage = (ImageView) findViewById(R.id.unlimitedSL);
        unlimitedSpeedImage.setImageResource(R.drawable.img_unlimited_speed);
        speedPanelImage = (ImageView) findViewById(R.id.speed_panel_img);
        secondAlertImage = (ImageView) findViewById(R.id.second_alert);
        speedLayout = (FrameLayout) findViewById(R.id.speed_layout);
        speedFrame = (FrameLayout)findViewById(R.id.speed_frame);
        pictogramLayout = (LinearLayout) findViewById(R.id.pictogram_layout);
        pictogramImage = (ImageView) findViewById(R.id.pictogram);

        lastAckLayout = (LinearLayout) findViewById(R.id.layout_last_ack);
        chronoImage = (ImageView) findViewById(R.id.chrono);
        timeLastAckText = (TextView) findViewById(R.id.time_last_ack);
        switchLayout = (FrameLayout)findViewById(R.id.switch_layout);
        averageSpeedText = (CoyoteAutoResizeTextView)findViewById(R.id.average_speed);
        averageSpeedLayout = (LinearLayout)findViewById(R.id.linear_averageSpeed);
        averageText = (CoyoteAutoResizeTextView)findViewById(R.id.average_text);

        pictogramTunnelImage = (ImageView) findViewById(R.id.pictogram_tunnel);
        pictogramTunnelLayout = (LinearLayout) findViewById(R.id.pictogram_tunnel_layout);

        refreshLayout();

        switchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap acts only while an alert exists. It stops the automatic cycle and flips
                // the view once, and the cycle resumes only when updateAlerts sees a new alert id.
                if (!alerts.isEmpty()) {
                    if (lastAckLayout.getVisibility() == View.VISIBLE) {
                        lastAckLayout.setVisibility(GONE);
                    }
                    handler.removeCallbacks(hideRunnable);
                    CoyoteSoundManager.onSettingsChanged();
                    setPictogramState(!pictogramShown);
                }
            }


        });
    }

    @Override
    protected void adjustSwitchLayoutSize() {
        // Sizes the tap target from the panel image width. For a 316 px image, width is 0.778481 ×
        // 316 = 246 and height is 0.47468355 × 316 = 150. A width of 0 before layout gives a 0×0
        // target.
        int width = speedPanelImage.getWidth();
        FrameLayout.LayoutParams switchParams = (FrameLayout.LayoutParams)switchLayout.getLayoutParams();
        switchParams.width = (int)(0.778481f*width);
        switchParams.height = (int)(0.47468355f*width);
        switchLayout.setLayoutParams(switchParams);
    }

    @Override
    protected void registerPreferenceListener() {
        super.registerPreferenceListener();
        // Added on top of the superclass listeners, so onSharedPreferenceChanged below is called
        // for every default-preference change until unregisterPreferenceListener runs.
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void unregisterPreferenceListener() {
        super.unregisterPreferenceListener();
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void setSpeedLimit(int speedLimit, int realTimeSpeedLimit) {
        super.setSpeedLimit(speedLimit, realTimeSpeedLimit);
        // A limit of 255 clears the number, shows the unlimited image and returns early. A limit
        // of 0 or less clears the number and hides the image, and 90 shows "90" with the image
        // hidden.
        unlimited = speedLimit == 255;

        if (speedLimit <= 0 || unlimited) {
            speedLimitText.setText("");
            if (unlimited) {
                unlimitedSpeedImage.setVisibility(VISIBLE);
                return;
            }
        } else {
            speedLimitText.setText(String.valueOf(speedLimit));
        }
        unlimitedSpeedImage.setVisibility(GONE);
    }

    @Override
    public void applyTheme(ThemeManager theme, String countryName, boolean limitBroken) {
        super.applyTheme(theme, countryName, limitBroken);

        speedLimitText.setTextColor(theme.getColor("NavSpeedPanelCurrentSpeedLimitColor"));
        // The outline width is 1 dp in pixels, for example 3 px at density 3.
        float pixelFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1.0f,
                getResources().getDisplayMetrics());
        speedLimitText.setStroke(pixelFontSize, theme.getColor("NavSpeedPanelCurrentSpeedLimitShadowColor"));
        timeLastAckText.setTextColor(theme.getColor("NavSpeedPanelCurrentSpeedLimitColor"));

        averageSpeedText.setTextColor(theme.getColor("NavSpeedPanelCurrentSpeedLimitColor"));

        averageText.setTextColor(theme.getColor("NavSpeedPanelCurrentSpeedLimitColor"));
        unlimitedSpeedImage.setImageDrawable(theme.getDrawable("NavSpeedPanelUnlimitedSpeed"));

        // Progress colour and second-alert marker are recoloured only while alerts exist, so a
        // theme change during an alert updates them at once.
        if(!alerts.isEmpty()) {
            int progressColor = getProgressColor(alerts.get(0));
            alertProgress.setProgressColor(progressColor);
            if(alerts.size() >= 2) {
                secondAlertImage.setImageDrawable(getSecondAlertDrawable(theme, alerts.get(1)));
            }
        }
    }

    private static Drawable getSecondAlertDrawable(final ThemeManager theme, final AlertModelOld alert) {
        // Traffic POI types get the orange marker and every other type gets red, matching the
        // panel frame colours.
        return theme.getDrawable(AlertSoundMapper.isTrafficAlert(alert.getPoiType()) ?
                "NavSpeedSecondAlertOrange" : "NavSpeedSecondAlertRed");
    }

    private static int getProgressColor(final AlertModelOld alert) {
        return CoyoteApplication.getAppUtils().getPoiColor(alert.getPoiType());
    }

    /**
     * Records the state and swaps the speed and pictogram layouts so exactly one of them is
     * visible. The frame drawable is touched only when the first alert is highlighted: orange or
     * red with the pictogram, normal with the speed.
     */
    private void setPictogramState(boolean shouldShowPictogram) {
        pictogramShown = shouldShowPictogram;
        if (!alerts.isEmpty() && isHighlighted(alerts.get(0))) {
            ThemeManager theme = guidanceApi.getThemeManager();
            speedPanelImage.setImageDrawable(!shouldShowPictogram ?
                    theme.getDrawable("NavSpeedPanelNormal") :
                    AlertSoundMapper.isTrafficAlert(alerts.get(0).getPoiType()) ?
                            theme.getDrawable("NavSpeedPanelOrange") :
                            theme.getDrawable("NavSpeedPanelRed"));
        }
        speedLayout.setVisibility(shouldShowPictogram ? GONE : VISIBLE);
        pictogramLayout.setVisibility(shouldShowPictogram ? VISIBLE : GONE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the quarters key matters, and only with an alert present. Visibility is recomputed
        // from the first alert through shouldDisplayQuarter2.
        if ("display_alert_quarters".equals(key) && !alerts.isEmpty()) {
            alertProgress.setQuarterVisible(shouldDisplayQuarter2(alerts.get(0)));
        }
    }

    @Override
    public void updateAverageSpeed(final AlertModelOld alert) {
        // Progress is left alone while highlighted or hidden, because updateAlerts fixes the bar
        // at 105 in those states.
        if (!isHighlighted(alert) && !hidden) {
            alertProgress.setProgress(alert.getProgress());
        }
        // For danger zones the average is truncated to int, so 92.7 shows 92. It turns the
        // overspeed colour only when strictly above the alert's average limit, so a value equal to
        // the limit stays normal.
        if (AlertSoundMapper.isDangerZoneAlert(alert.getPoiType())) {
            lastAverageSpeed = (int)alert.getCurrentAverageSpeed();
            averageSpeedText.setText(String.valueOf(lastAverageSpeed));
            final ThemeManager theme = guidanceApi.getThemeManager();
            int color = lastAverageSpeed > alert.getAverageSpeedLimit() ? theme.getColor("NavSpeedPanelTextOverspeedColor") : theme.getColor("NavSpeedPanelCurrentSpeedColor");
            averageSpeedText.setTextColor(color);
            averageText.setTextColor(color);
        }
    }


@Override
protected void updateAlerts() {
    // Two branches. With alerts, the first alert drives progress, pictogram, confirmation row and
    // frame, and the second drives the marker. Without alerts, everything alert-related is hidden
    // and the cycle stops.
    int nbAlerts = alerts.size();

    final ThemeManager theme = guidanceApi.getThemeManager();

    if (nbAlerts > 0) {
        final AlertModelOld alert = alerts.get(0);

        averageSpeedLayout.setVisibility(AlertSoundMapper.isDangerZoneAlert(alert.getPoiType()) ? VISIBLE : GONE);

        boolean highlighted = isHighlighted(alert);
        // Highlighted or hidden alerts get a fixed 105 instead of the alert's progress, and
        // highlight also switches the bar to its maximum width.
        alertProgress.setProgress(highlighted || hidden ? 105 : alert.getProgress());
        alertProgress.setMaxBarWidth(highlighted);
        alertProgress.setProgressColor(getProgressColor(alert));
        alertProgress.setQuarterVisible(shouldDisplayQuarter2(alert));

        // Theme key of the pictogram for the alert's POI type
        int poiType = alert.getPoiType();
        final ThemeManager pictogramTheme = guidanceApi.getThemeManager();
        String pictogramKey;
        // Several POI types share one key. Any type not listed, for example 999, falls back to
        // PoiMapGenericPerturbation.
        switch (poiType) {
            case 101:
            case 110:
                pictogramKey = "NavSpeedPanelPerturbationGeneric";
                break;
            case 102:
            case 122:
            case 123:
            case 124:
                pictogramKey = "NavSpeedPanelCongestion";
                break;
            case 104:
                pictogramKey = "NavSpeedPanelContraflow";
                break;
            case 107:
            case 235:
            case 236:
            case 237:
            case 238:
                pictogramKey = "NavSpeedPanelRiskZone";
                break;
            case 108:
                pictogramKey = "NavSpeedPanelMobile";
                break;
            case 109:
            case 115:
            case 219:
            case 241:
                pictogramKey = "NavSpeedPanelAccident";
                break;
            case 111:
                pictogramKey = "NavSpeedPanelObstacle";
                break;
            case 112:
                pictogramKey = "NavSpeedPanelIncident";
                break;
            case 114:
            case 127:
                pictogramKey = "NavSpeedPanelSlippery";
                break;
            case 117:
                pictogramKey = "NavSpeedPanelRoadNarrow";
                break;
            case 118:
                pictogramKey = "NavSpeedPanelMovingRiskZone";
                break;
            case 119:
            case 120:
                pictogramKey = "NavSpeedPanelRoadClosed";
                break;
            case 121:
                pictogramKey = "NavSpeedPanelMovingMobile";
                break;
            case 125:
                pictogramKey = "NavSpeedPanelDeteriorate";
                break;
            case 126:
                pictogramKey = "NavSpeedPanelReducedVis";
                break;
            case 201:
            case 209:
                pictogramKey = "NavSpeedPanelRadarStopLight";
                break;
            case 202:
                pictogramKey = "NavSpeedPanelRadarDistance";
                break;
            case 208:
                pictogramKey = "NavSpeedPanelFixedRadar";
                break;
            case 220:
            case 230:
                pictogramKey = "NavSpeedPanelRadarSection";
                break;
            case 231:
            case 232:
            case 233:
            case 234:
            case 239:
                pictogramKey = "NavSpeedPanelDangerZone";
                break;
            case 240:
                pictogramKey = "NavSpeedPanelZTL";
                break;
            default:
                pictogramKey = "PoiMapGenericPerturbation";
                break;
        }
        final Drawable drawable = pictogramTheme.getDrawable(pictogramKey);

        // Posted to this view's queue rather than set directly. A null drawable leaves the
        // previous pictogram in place.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (drawable != null) {
                    pictogramImage.setImageDrawable(drawable);
                }
            }
        });

        AlertDisplayProfile alertDisplayProfile =
                guidanceApi.getGuidanceService().getAlertDisplayProfile();
        long lastConfirmation = alert.getLastConfirmation();
        // The row appears only when the profile allows realtime info for this type and country and
        // the confirmation value is positive. For example, 3 gives "3 min". Otherwise its
        // visibility is left as it was until a tick, a tap or the empty branch hides it.
        if (alertDisplayProfile.shouldDisplayRealtimeInformation(alert.getPoiType(), alert.getCountryCode()) && lastConfirmation > 0) {
            final ThemeManager themeManager = guidanceApi.getThemeManager();
            Drawable chronoDrawable = AlertSoundMapper.isTrafficAlert(alert.getPoiType()) ?
                    themeManager.getDrawable("NavSpeedPanelOrangeChrono") :
                    themeManager.getDrawable("NavSpeedPanelRedChrono");
            chronoImage.setImageDrawable(chronoDrawable);
            timeLastAckText.setText(lastConfirmation + " min");
            lastAckLayout.setVisibility(VISIBLE);
        }

        // Every update starts on the pictogram. The frame is then set again from the highlight
        // state, which also covers non-highlighted alerts that setPictogramState leaves untouched.
        setPictogramState(true);

        speedPanelImage.setImageDrawable(highlighted ?
                AlertSoundMapper.isTrafficAlert(alert.getPoiType()) ?
                        theme.getDrawable("NavSpeedPanelOrange") :
                        theme.getDrawable("NavSpeedPanelRed") :
                theme.getDrawable("NavSpeedPanelNormal"));
        alertProgress.setVisibility(VISIBLE);

        // The timer restarts only when the first alert's id changes. For ids A, A, B it is reset
        // on the first A and on B, while the second A keeps the running cycle.
        if (lastAlertUniqueId == null || !lastAlertUniqueId.equals(alert.getUniqueId())) {
            lastAlertUniqueId = alert.getUniqueId();
            this.handler.removeCallbacks(hideRunnable);
            this.handler.postDelayed(hideRunnable, displayDelayMs);
        }
        // The marker reflects only alerts.get(1), and any further alerts are not shown.
        if (nbAlerts > 1) {
            final AlertModelOld nextAlert = alerts.get(1);
            secondAlertImage.setImageDrawable(getSecondAlertDrawable(CoyoteApplication.getInstance().getThemeManager(), nextAlert));
            secondAlertImage.setVisibility(VISIBLE);
        }
        else {
            secondAlertImage.setVisibility(View.GONE);
        }
    } else {
        // With no alerts the cycle stops and the panel falls back to plain speed display.
        // lastAlertUniqueId is cleared, so any alert arriving later restarts the timer.
        lastAlertUniqueId = null;
        handler.removeCallbacks(hideRunnable);
        secondAlertImage.setVisibility(GONE);
        alertProgress.setVisibility(GONE);
        lastAckLayout.setVisibility(GONE);
        speedPanelImage.setImageDrawable(theme.getDrawable("NavSpeedPanelNormal"));
        averageSpeedLayout.setVisibility(View.GONE);
        setPictogramState(false);
    }
    refreshLayout();
}


private boolean shouldDisplayQuarter2( final AlertModelOld alert ) {
    // Shared by updateAlerts and the preference listener. It needs all four conditions: not
    // highlighted, not hidden, the profile allowing quarters for this type and country, and the
    // user preference on.
    return !isHighlighted(alert) &&
            !hidden &&
            guidanceApi.getGuidanceService().getAlertDisplayProfile().shouldDisplayQuarter(alert.getPoiType(), alert.getCountryCode()) &&
            guidanceApi.getPreferences().getBoolean("display_alert_quarters");
}

    @Override
    protected void setCurrentSpeedText(String text) {
        currentSpeedText.setText(text);
    }

    @Override
    protected void setCurrentSpeedColor(int color) {
        currentSpeedText.setTextColor(color);
    }

    @Override
    protected void setSpeedPanelImage(Drawable img) {
        speedPanelImage.setImageDrawable(img);
    }

    @Override
    protected void setPictogramTunnelImage(Drawable img) {
        pictogramTunnelImage.setImageDrawable(img);
    }

    @Override
    protected void setSpeedFrameVisible(boolean visible) {
        speedFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setPictogramTunnelVisible(boolean visible) {
        pictogramTunnelLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void showContent() {
        if (unlimited) {
            unlimitedSpeedImage.setVisibility(VISIBLE);
        }
        speedLimitText.setVisibility(VISIBLE);
    }
}
