/*
 * Shows turn-by-turn guidance as an Android panel: the next maneuver icon and text, the distance
 * to that maneuver, the remaining distance, the arrival clock time and the remaining trip time,
 * plus a sliding confirmation strip offering a better route. Updates arrive from the guidance
 * service and engine callbacks, often off the UI thread, so they are posted to the view before
 * touching widgets. Fields such as the ETA baseline, the remaining minutes and the pending route
 * choice are shared between those callbacks and the posted runnables. registerListeners and
 * unregisterListeners must be called as a pair around the panel's active life.
 */
package com.fenlerix.android.jump.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevia.time.Clock;
import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.GuidanceStateListener;
import com.fenlerix.android.jump.service.RouteUpdateListener;
import com.fenlerix.android.jump.utils.GuidanceTextLocalizer;
import com.fenlerix.library.common.listener.guidance.GuidanceCurrentRouteResponseListener;
import com.fenlerix.library.common.listener.guidance.GuidanceRerouteResponseListener;
import com.fenlerix.library.common.model.guidance.GuidanceCurrentRouteResponse;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceReroutingResponse;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.vellavex.guidance.GuidanceStatus;
import com.vellavex.navlib.NavController;
import com.rennorex.android.layout.CoyoteAutoResizeTextView;
import com.rennorex.clock.TextFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as a listener for route updates, guidance state, confirmation-strip answers, current-route
 * and reroute responses, theme changes and maneuver icon rendering.
 */
public class NavPanel extends LinearLayout implements RouteUpdateListener, GuidanceStateListener, OnVisibilityChangeListener,
        GuidanceCurrentRouteResponseListener, GuidanceRerouteResponseListener, ThemeListener, NavController.ManeuverIconListener {

    private ViewGroup contentPanel;
    private ViewGroup etaPanel;
    private ImageView instructionIcon;
    private CoyoteAutoResizeTextView instructionText;
    private TextView nextInstructionDistance;
    private TextView nextInstructionDistanceUnit;
    private TextView remainingDistance;
    private TextView remainingDistanceUnit;
    private TextView eta;
    private TextView ettHour;
    private TextView ettHourUnit;
    private TextView ettMinute;
    private TextView ettMinuteUnit;
    private ImageView chequeredFlag;
    private NavConfirmMessage confirmMessage;

    /**
     * Played on contentPanel when the panel is shown or hidden; their listeners also drive the ETA
     * panel and the final outer visibility.
     */
    private Animation scaleUpAnimation;
    private Animation scaleDownAnimation;

    private String lastInstructionText;
    /**
     * Last non-zero distance to destination, reused when a status reports 0 so the display does
     * not flicker to "--".
     */
    private int lastRemainingDistance;
    private SimpleDateFormat timeFormat;

    private GuidanceStatus currentGuidance;

    private NavController navController;
    private boolean maneuverListenerAttached;
    /**
     * Icon index last requested from navController, or -1 before any request; it lets a newly
     * attached controller re-render the current icon.
     */
    private int maneuverIconIndex;

    private GuidanceCurrentRouteResponse currentRouteResponse;

    /**
     * ETA in seconds used to detect large changes; 0 means no baseline yet, and the next response
     * becomes the baseline.
     */
    private int baselineEta = 0;
    private long lastUpdateTime = 0;

    // minutes restantes
    private int remainingMinutes;

    /**
     * Set when the user answers the confirmation strip; it is read when the hide animation ends to
     * decide whether to switch to the best route.
     */
    private boolean pendingBestRoute;

    /**
     * Each constructor inflates the same layout and wires views through initViews.
     */
    public NavPanel(Context context) {
        super(context);
        initViews(context);
    }

    public NavPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NavPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.nav_panel, this);
        this.contentPanel = (ViewGroup)findViewById(R.id.content_panel);
        this.etaPanel = (ViewGroup)findViewById(R.id.eta_panel);
        this.instructionIcon = (ImageView) findViewById(R.id.instruction_icon);
        this.instructionText = (CoyoteAutoResizeTextView) findViewById(R.id.instruction_text);
        this.nextInstructionDistance = (TextView) findViewById(R.id.next_instruction_distance);
        this.nextInstructionDistanceUnit = (TextView) findViewById(R.id.next_instruction_distance_unit);
        this.remainingDistance = (TextView) findViewById(R.id.remaining_distance);
        this.remainingDistanceUnit = (TextView) findViewById(R.id.remaining_distance_unit);
        this.eta = (TextView) findViewById(R.id.eta);
        this.ettHour = (TextView) findViewById(R.id.ett_hour);
        this.ettHourUnit = (TextView) findViewById(R.id.ett_hour_unit);
        this.ettMinute = (TextView) findViewById(R.id.ett_minute);
        this.ettMinuteUnit = (TextView) findViewById(R.id.ett_minute_unit);
        this.chequeredFlag = (ImageView) findViewById(R.id.chequered_flag);
        this.confirmMessage = (NavConfirmMessage) findViewById(R.id.nav_confirm_message);

        // -1 marks that no maneuver icon has been requested yet.
        maneuverIconIndex = -1;

        // The pattern gives a 24-hour clock such as "14:05" for the arrival time.
        timeFormat = new SimpleDateFormat("HH:mm");

        // Init animations
        this.scaleUpAnimation = AnimationUtils.loadAnimation(context, R.anim.scaleup);
        this.scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            // The ETA panel opens only after the content panel has finished scaling up.
            @Override
            public final void onAnimationEnd(Animation animation) {
                etaPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.eta_open));
                etaPanel.setVisibility(VISIBLE);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });

        this.scaleDownAnimation = AnimationUtils.loadAnimation(context, R.anim.scaledown);
        this.scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            // The ETA panel starts closing as soon as the content panel starts shrinking.
            @Override
            public final void onAnimationStart(Animation animation) {
                etaPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.eta_close));
                etaPanel.setVisibility(GONE);
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // The outer view is hidden only here, after the shrink, because setVisibility does
                // not hide it directly; otherwise the animation would not be seen.
                NavPanel.this.superSetVisibility(contentPanel.getVisibility());
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });

        // Tapping the guidance content opens the jump menu; the cast requires the view to live in
        // an Activity context.
        contentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                JumpNavigator.openJumpMenu((Activity)getContext());
                CoyoteSoundManager.onSettingsChanged();
            }
        });

        // Runs once, when the ETA area first has a non-zero height, to park the confirmation strip
        // above its slot by a negative top margin; for example a height of 120 px with weight 1
        // gives a top margin of -120.
        findViewById(R.id.eta_parent_layout).addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldButtom) {
                // a des dimension valides ?
                int layoutHeight = view.getHeight();
                if (layoutHeight > 0) {
                    // Removing the listener here keeps later layout passes from overwriting a
                    // margin that setConfirmMessageVisible may be animating.
                    view.removeOnLayoutChangeListener(this);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)confirmMessage.getLayoutParams();
                    params.topMargin = (int)(-layoutHeight * params.weight);
                    confirmMessage.setLayoutParams(params);
                }
            }
        });

        // A panel that starts hidden also hides its inner panels, so a later
        // setVisibility(VISIBLE) sees a change and plays the open animation.
        if (getVisibility() != VISIBLE) {
            etaPanel.setVisibility(GONE);
            contentPanel.setVisibility(GONE);
        }
    }

    /**
     * Slides the confirmation strip by animating its top margin over 200 ms, from its current
     * margin to 0 when showing or to minus its height when hiding. Nothing happens when the strip
     * already has the requested visibility.
     */
    final void setConfirmMessageVisible(final boolean visible) {
        if (visible != (confirmMessage.getVisibility() == VISIBLE)) {

            final int from = ((LayoutParams)confirmMessage.getLayoutParams()).topMargin;
            final int to = visible ? 0 : -confirmMessage.getHeight();

            Animation a = new Animation() {
                @Override
                protected final void applyTransformation(float value, Transformation transformation) {
                    // Linear interpolation: with from -120, to 0 and value 0.5 the margin becomes
                    // -60.
                    int topMargin = from + (int)((to - from) * value);
                    LayoutParams params = (LayoutParams)confirmMessage.getLayoutParams();
                    params.topMargin = topMargin;
                    confirmMessage.setLayoutParams(params);
                }
            };
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {
                    // The strip becomes visible at the start of a show so the slide can be seen,
                    // and is set to GONE only at the end of a hide.
                    if (visible) {
                        confirmMessage.setVisibility(VISIBLE);
                    }
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    if (!visible) {
                        confirmMessage.setVisibility(GONE);
                        // The route switch waits until the strip is out of view; it reads the best
                        // route id from the response stored when the strip was shown.
                        if (pendingBestRoute) {
                            pendingBestRoute = false;
                            CoyoteGuidance.getInstance().restartRoute(currentRouteResponse.getBestRouteId());
                        }
                    }
                }
            });
            a.setDuration(200);
            confirmMessage.startAnimation(a);
        }
    }

    @Override
    public void setVisibility(int visibility) {

        // Acts when either the outer view or the content panel differs from the request, so a
        // panel whose outer view is still visible during a shrink can be reopened.
        if (visibility != getVisibility() || visibility != contentPanel.getVisibility()) {
            // test si la vue est invisible, on la rend visible. Autrement ont laisse courir l'animation
            if (visibility == VISIBLE) {
                // Showing must make the outer view visible first, or the scale-up animation would
                // run on a hidden view; hiding leaves the outer view visible until
                // scaleDownAnimation ends.
                super.setVisibility(visibility);
            }

            // Animate layouts
            contentPanel.startAnimation(visibility == VISIBLE ? scaleUpAnimation : scaleDownAnimation);
            contentPanel.setVisibility(visibility);
        }
    }


    // Applies the visibility directly, without starting the panel animations.
    private void superSetVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Subscribes to guidance, engine, state and theme callbacks; the maneuver icon listener is
     * attached only if a controller is set and not already attached.
     */
    public final void registerListeners() {
        CoyoteGuidance.getInstance().addRouteListener(this);
        CoyoteApplication.getInstance().getEngine().registerGuidanceCurrentRouteListener(this);
        CoyoteApplication.getInstance().getEngine().registerGuidanceRerouteListener(this);
        CoyoteGuidance.getInstance().addStateListener(this);
        if (navController != null && !maneuverListenerAttached) {
            maneuverListenerAttached = true;
            navController.setManeuverIconListener(this);
        }
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
        confirmMessage.setListener(this);
    }

    /**
     * Undoes registerListeners; the attached flag is only true when a controller was set, so
     * navController is non-null here when it is used.
     */
    public final void unregisterListeners() {
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        CoyoteGuidance.getInstance().removeRouteListener(this);
        CoyoteApplication.getInstance().getEngine().unregisterGuidanceCurrentRouteListener(this);
        CoyoteApplication.getInstance().getEngine().unregisterGuidanceRerouteListener(this);
        CoyoteGuidance.getInstance().removeStateListener(this);
        if (maneuverListenerAttached) {
            navController.setManeuverIconListener(null);
            maneuverListenerAttached = false;
        }
    }


    /**
     * Setting null detaches the icon listener from the old controller. A non-null controller is
     * configured with the icon size and theme colors, receives this panel as icon listener, and is
     * asked again for the last known icon so the image stays current after a swap.
     */
    public void setNavController(NavController navController) {
        if (this.navController != null) {
            if (navController == null) {
                this.navController.setManeuverIconListener(null);
                maneuverListenerAttached = false;
            }
        }
        this.navController = navController;
        if (this.navController != null) {
            int instructionImageSize = getResources().getDimensionPixelSize(R.dimen.instruction_icon_size);
            boolean mirror = true;
            boolean turnBackground = false;
            ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
            int instructionIconHighlightColor = themeManager.getColor("NavPanelInstructionIconHighlightColor");
            int instructionIconColor = themeManager.getColor("NavPanelInstructionIconColor");
            int instructionIconOutlineColor = themeManager.getColor("NavPanelInstructionIconOutlineColor");
            this.navController.configureManeuverIcons(instructionImageSize, mirror, turnBackground, instructionIconColor, instructionIconHighlightColor,
                    instructionIconOutlineColor, CoyoteApplication.getInstance().getThemeManager().getArrowDir());
            this.navController.setManeuverIconListener(this);
            maneuverListenerAttached = true;
            if (maneuverIconIndex != -1) {
                this.navController.requestManeuverIcon(maneuverIconIndex);
            }
        }
    }

    /**
     * Called with each guidance status; statuses without a prompt change nothing on screen but are
     * still kept in currentGuidance.
     */
    @Override
    public final void onRouteUpdate(final GuidanceStatus status) {
        if (status.hasPrompt()) {
            // Widget work is posted to the UI thread; status is final so the runnable reads the
            // same snapshot.
            post(new Runnable() {
                @Override
                public final void run() {
                    String instruction = GuidanceTextLocalizer.localizeGuidance(status.getAdvisory(), getContext());
                    instructionText.setText(instruction);

                    // Get next instruction distance
                    int distanceToManeuver = status.getDistanceToManeuver();

                    // Distances under 1000 m are rounded to 10, 50 or 100 m steps depending on
                    // range, e.g. 73 m shows "70" and 475 m rounds to "500" while staying in
                    // metres.
                    if(distanceToManeuver < 100){
                        nextInstructionDistance.setText(String.format("%d", roundToStep(distanceToManeuver, 10)));
                    } else if(distanceToManeuver < 500){
                        nextInstructionDistance.setText(String.format("%d", roundToStep(distanceToManeuver, 50)));
                    } else if(distanceToManeuver < 1000){
                        nextInstructionDistance.setText(String.format("%d", roundToStep(distanceToManeuver, 100)));
                    } else if (distanceToManeuver <= 9900) {
                        float distKm = (float) distanceToManeuver / 1000.0f;
                        nextInstructionDistance.setText(String.format(Locale.US, "%.1f", distKm));
                    } else {
                        float distKm = (float) distanceToManeuver / 1000.0f;
                        // Beyond 9900 m whole km are rounded up, e.g. 12300 m shows "13".
                        int distanceRoundUp = (int)Math.ceil(distKm);
                        nextInstructionDistance.setText(String.format("%d", distanceRoundUp));
                    }
                    nextInstructionDistanceUnit.setText(distanceToManeuver < 1000 ? "m" : "km");

                    // Get remaining distance
                    int remainingDistance = status.getDistanceToDestination() == 0 ? lastRemainingDistance : status.getDistanceToDestination();
                    lastRemainingDistance = remainingDistance;
                    if (remainingDistance == 0) {
                        NavPanel.this.remainingDistance.setText("--");
                    }
                    else if (remainingDistance < 100) {
                        NavPanel.this.remainingDistance.setText(String.format("%d", roundToStep(remainingDistance, 10)));
                    } else if (remainingDistance < 500) {
                        NavPanel.this.remainingDistance.setText(String.format("%d", roundToStep(remainingDistance, 50)));
                    } else if (remainingDistance < 1000) {
                        NavPanel.this.remainingDistance.setText(String.format("%d", roundToStep(remainingDistance, 100)));
                    } else if (remainingDistance <= 9900) {
                        float distKm = (float) remainingDistance / 1000.0f;
                        NavPanel.this.remainingDistance.setText(String.format(Locale.US, "%.1f", distKm));
                    } else {
                        float distKm = (float) remainingDistance / 1000.0f;
                        int distanceRoundUp = (int)Math.ceil(distKm);
                        NavPanel.this.remainingDistance.setText(String.format("%d", distanceRoundUp));
                    }
                    remainingDistanceUnit.setText(remainingDistance < 1000 ? "m" : "km");

                    final Date etaObject = status.getArrivalTime();
                    if (etaObject != null) {
                        // Minutes left are the arrival time minus the clock offset minus now,
                        // truncated by integer division, so 25.9 minutes shows as 25.
                        int minutes = (int)((etaObject.getTime() - Clock.getOffset() - new Date(Clock.getNow()).getTime()) / (60 * 1000));
                        Date etaDate;
                        // If that is zero or negative, the minutes computed from the last engine
                        // ETA are used instead and the arrival clock time is rebuilt from now.
                        if (minutes <= 0) {
                            minutes = remainingMinutes;
                            etaDate = new Date(Clock.getNow() + (minutes * 1000 * 60));
                        }
                        else {
                            etaDate = new Date(etaObject.getTime() - Clock.getOffset());
                        }

                        // Under 60 minutes the hour field and its unit are hidden; at 135 minutes
                        // the hour field reads "2".
                        boolean etaMinute = minutes < 60;
                        ettMinute.setText(TextFormat.formatSeconds(minutes));
                        if (!etaMinute) {
                            ettHour.setText(String.valueOf(minutes / 60));
                        }
                        ettHourUnit.setVisibility(etaMinute ? GONE : VISIBLE);
                        ettHour.setVisibility(etaMinute ? GONE : VISIBLE);
                        eta.setText(timeFormat.format(etaDate));
                    }

                    // The icon is requested only when the status index changes, so the controller
                    // does not re-render the same image on every update.
                    int maneuverIcon = status.getIconCount();
                    if (maneuverIcon != maneuverIconIndex && navController != null) {
                        maneuverIconIndex = maneuverIcon;
                        navController.requestManeuverIcon(maneuverIconIndex);
                    }
                }
            });
        }
        currentGuidance = status;
    }

    @Override
    public final void onReroute() {
        resetEtaDisplay();
    }

    @Override
    public void onManeuverIconGenerated(int index, final Bitmap normalIcon, final Bitmap highlightIcon) {
        if (instructionIcon != null) {
            instructionIcon.setImageBitmap(normalIcon);
        }
    }

    /**
     * Rounds to the nearest multiple of step and clamps negatives to 0; step must not be 0. For
     * example 73 with step 10 gives 70, 475 with step 50 gives 500, and -20 with step 10 gives 0.
     */
    final static int roundToStep(int value, int step) {
        value = Math.round((float) value / step) * step;
        if(value < 0){
            value = 0;
        }
        return value;
    }

    @Override
    public final void onThemeChanged(ThemeManager themeManager, String themeName, boolean isNightMode) {
        instructionText.setTextColor(themeManager.getColor("GuidanceInstructionText"));
        nextInstructionDistance.setTextColor(themeManager.getColor("GuidanceDistanceText"));
        remainingDistance.setTextColor(themeManager.getColor("GuidanceText"));
        eta.setTextColor(themeManager.getColor("ETAColorText"));
        ettHour.setTextColor(themeManager.getColor("GuidanceText"));
        ettHourUnit.setTextColor(themeManager.getColor("GuidanceText"));
        ettMinute.setTextColor(themeManager.getColor("GuidanceText"));
        ettMinuteUnit.setTextColor(themeManager.getColor("GuidanceText"));
        nextInstructionDistanceUnit.setTextColor(themeManager.getColor("GuidanceDistanceText"));
        remainingDistanceUnit.setTextColor(themeManager.getColor("GuidanceText"));

        contentPanel.setBackgroundDrawable(themeManager.getDrawable("JumpPanel"));
        etaPanel.setBackgroundDrawable(themeManager.getDrawable("EtaPanel"));
        chequeredFlag.setImageDrawable(themeManager.getDrawable("NavForecastChequeredFlag"));

        // A visible confirmation strip is rebuilt so its drawables and colors follow the new
        // theme.
        if (currentRouteResponse != null && confirmMessage.getVisibility() == VISIBLE) {
            updateBestRouteMessage(currentRouteResponse);
        }
    }

    @Override
    public void onCurrentRouteUpdated(final GuidanceCurrentRouteResponse response) {
        if (response.hasCurrentEta()) {
            final int currentEta = response.getCurrentEta();

            if (baselineEta == 0) {
                baselineEta = currentEta;
            }

            // Updated before posting so the runnable can fall back to the fresh value when the
            // computed minutes are not positive.
            updateRemainingMinutes(currentEta);

            post(new Runnable() {
                @Override
                public final void run() {
                    // Adding the offset here and removing it below leaves minutes equal to
                    // currentEta in ms minus now.
                    Date etaObject = new Date((long)currentEta * 1000 + Clock.getOffset());

                    if (etaObject != null) {
                        int minutes = (int)((etaObject.getTime() - Clock.getOffset() - new Date(Clock.getNow()).getTime()) / (60 * 1000));
                        Date etaDate;
                        if (minutes <= 0) {
                            minutes = remainingMinutes;
                            etaDate = new Date(Clock.getNow() + (minutes * 1000 * 60));
                        }
                        else {
                            etaDate = new Date(etaObject.getTime() - Clock.getOffset());
                        }

                        boolean etaMinute = minutes < 60;
                        ettMinute.setText(TextFormat.formatSeconds(minutes));
                        if (!etaMinute) {
                            ettHour.setText(String.valueOf(minutes / 60));
                        }
                        ettHourUnit.setVisibility(etaMinute ? GONE : VISIBLE);
                        ettHour.setVisibility(etaMinute ? GONE : VISIBLE);
                        eta.setText(timeFormat.format(etaDate));
                    }

                    
                }
            });

            // A shift of more than 300 seconds from the baseline plays a sound and moves the
            // baseline; with a baseline of 1000 s, an ETA of 1400 s triggers it and becomes the
            // new baseline.
            final int delta = 5 * 60;
            if (Math.abs(currentEta - baselineEta) > delta) {
                baselineEta = currentEta;
                CoyoteSoundManager.playModificationBip();
            }
        }

        if (response.hasBestRouteId()) {
            // A proposed route plays a sound, is kept in currentRouteResponse for the later switch
            // and theme refresh, and slides in the confirmation strip.
            post(new Runnable() {
                @Override
                public final void run() {
                    CoyoteSoundManager.playQuestionBip();
                    currentRouteResponse = response;
                    updateBestRouteMessage(response);
                    setConfirmMessageVisible(true);
                }
            });
        }
    }

    @Override
    public void onCurrentRouteError(GuidanceError error) {
        // errors are not shown in the panel
    }

    /**
     * Fills the strip for one of two cases: with a best ETA it offers a better route with close
     * and go buttons, otherwise it reports a problem with a single OK button. The time shown is
     * the ETA difference in whole minutes, e.g. 3600 s against 3000 s gives 10.
     */
    private void updateBestRouteMessage(GuidanceCurrentRouteResponse response) {
        boolean bestEta = response.hasBestEta();
        int eta = (int) ((response.getCurrentEta() - response.getBestEta()) / 60.0f);
        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
        confirmMessage.setBackground(themeManager.getDrawable("NavMessageBackground"));
        confirmMessage.setCentralText(bestEta ? R.string.better_track : R.string.problem_on_track, themeManager.getColor("NavMessageTextColor"));
        confirmMessage.setLeftButton(bestEta ? NavConfirmMessage.ButtonState.VISIBLE : NavConfirmMessage.ButtonState.GONE,
                themeManager.getDrawable("NavMessageClosed"),
                themeManager.getDrawable("NavMessageClosedPushed"));
        confirmMessage.setRightButton(themeManager.getDrawable(bestEta ? "NavMessageGo" : "NavMessageOK"),
                themeManager.getDrawable(bestEta ? "NavMessageGoPushed" : "NavMessageOKPushed"),
                getResources().getString(bestEta ? R.string.go : R.string.ok),
                themeManager.getColor(bestEta ? "NavMessageGoColor" : "NavMessageOKColor"),
                themeManager.getColor(bestEta ? "NavMessageGoPressedColor" : "NavMessageOKPressedColor"));
        confirmMessage.setTime(eta, themeManager.getColor(bestEta ? "NavMessageWiningTimeColor" : "NavMessageLosingTimeColor"));
    }

    /**
     * Clearing the baseline makes the next engine ETA the new reference, so a reroute or a stop
     * does not trigger the change sound.
     */
    private void resetEtaDisplay() {
        baselineEta = 0;
        post(new Runnable() {
            public final void run() {
                eta.setText("--:--");
                ettHourUnit.setVisibility(GONE);
                ettHour.setVisibility(GONE);
                ettMinute.setText("--");
            }
        });
    }

    @Override
    final public void onVisibilityChanged(boolean accepted) {
        pendingBestRoute = accepted;
        setConfirmMessageVisible(false);
    }

    @Override
    final public void onStateChanged(CoyoteGuidance.GuidanceState state) {
        // Any state other than RUNNING blanks the ETA fields.
        if (state != CoyoteGuidance.GuidanceState.RUNNING) {
            lastInstructionText = null;
            resetEtaDisplay();
        }
    }

    @Override
    public void onRerouteResponse(GuidanceReroutingResponse response) {
        updateRemainingMinutes(response.eta);
    }

    /**
     * eta is a time in seconds while the clock reads milliseconds, hence the division; an eta 1500
     * s ahead of now gives 25 minutes.
     */
    private void updateRemainingMinutes(int eta) {
       remainingMinutes = (int) ((eta - Clock.getNow() / 1000) / 60);
    }

    @Override
    public void onRerouteError(GuidanceError error) {
        // errors are not shown in the panel
    }

}
