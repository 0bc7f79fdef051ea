/*
 * Menu screen with mute toggles for general sound and the guidance voice, buttons for settings,
 * quit and shutdown, and a timed banner that confirms a new home or work favorite. onResume starts
 * the guidance engine if it is not running. It then registers this activity for guidance state,
 * drive-mode and general-mute broadcasts and for theme changes, and onPause removes those
 * registrations. Theme callbacks rebuild the five buttons' pressed and normal images from theme
 * keys, using the current mute flags. When opened with auto-close enabled, a DRIVING event starts
 * a five-second timer that finishes the menu unless the screen has been touched.
 */
package com.fenlerix.android.jump.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.format.DateUtils;
import android.view.ClickImageButton;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.GuidanceStateListener;
import com.fenlerix.android.jump.view.component.JumpAlertDialog;
import com.fenlerix.android.jump.view.component.JumpAlertDialogBuilder;
import com.fenlerix.android.jump.view.menu.JumpToSection;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.ui.broadcast.DriveModeBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.DriveModeListener;
import com.fenlerix.android.ui.broadcast.GeneralMuteBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.BooleanListener;
import com.fenlerix.android.ui.intent.DriveModeIntent;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class JumpMenu extends MenuActivity
        implements View.OnClickListener, GuidanceStateListener, DriveModeListener, BooleanListener, ThemeListener {

    /**
     * Delay in milliseconds (5000, five seconds) after which hideValidationTask hides the favorite
     * validation banner.
     */
    private static final int MUTE_VALIDATION_DELAY_MS = 5000;

    // buttons
    private ClickImageButton settingsButton;
    private ClickImageButton exitButton;
    private ClickImageButton quitButton;
    private ClickImageButton appMuteButton;
    private ClickImageButton guidanceMuteButton;

    private FrameLayout quickViewLayout;
    private JumpToSection jumpToSection;
    private ImageView bottomBackground;
    private ImageView bottomShadow;

    /**
     * Holds the inverse of the guidance_announce preference. It is reloaded on every resume and
     * flipped by the guidance mute button.
     */
    private boolean guidanceMuted = false;
    /**
     * Records whether the last guidance state received was RUNNING.
     */
    private boolean guidanceRunning;
    /**
     * Set when starting the guidance throws. Nothing in this class clears it, so every later
     * resume stops before any listener or receiver is registered.
     */
    private boolean guidanceError;

    /**
     * Last general-mute state received through onFlagChanged. It decides whether the app mute
     * button sends MUTE_GENERAL or UNMUTE_GENERAL.
     */
    private boolean appMuted;

    /**
     * Auto-closing of the menu while driving
     */
    private boolean autoCloseInDrivingMode;
    /**
     * A new instance is created on each resume when auto-close is on, so onPause unregisters the
     * one registered most recently.
     */
    private DriveModeBroadcastReceiver driveModeReceiver;
    /**
     * Non-null only while an auto-close countdown is pending. cancelAutoCloseTimer sets it back to
     * null so onDrivingMode can schedule a new one.
     */
    private Timer autoCloseTimer;

    /**
     * Boolean to be set to true if the user touched the screen since opening of this activity.
     */
    boolean userTouched;

    /**
     * Favorite validation structs
     */
    LinearLayout validationLayout;
    private ImageView validationIcon;
    private TextView validationText;
    /**
     * Created without a Looper argument in onCreate, so it binds to the UI thread and the
     * banner-hiding task runs there.
     */
    private Handler handler;
    /**
     * Posted with a delay when a favorite is added. It is removed again on stop, on a banner tap
     * and on a back press while the banner is shown.
     */
    private Runnable hideValidationTask;

    /**
     * Takes this activity as its listener. It is built once here and registered or unregistered on
     * each resume and pause.
     */
    private GeneralMuteBroadcastReceiver muteReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if ( extras != null) {
            // Read only once, at creation. Both onResume and onPause branch on this flag, so it
            // must stay the same between them. Missing extras leave it false.
            autoCloseInDrivingMode = extras.getBoolean("AUTO_CLOSE_IN_DRVING_MODE", false);
        }
        setContentView(R.layout.jump_menu);

        // layout elements mapping
        quickViewLayout = (FrameLayout) findViewById(R.id.quick_view_layout);
        appMuteButton = (ClickImageButton) findViewById(R.id.app_mute_button);
        guidanceMuteButton = (ClickImageButton) findViewById(R.id.guidance_mute_button);
        jumpToSection = (JumpToSection) findViewById(R.id.jump_to_section);
        settingsButton = (ClickImageButton) findViewById(R.id.settings_button);
        exitButton = (ClickImageButton) findViewById(R.id.exit_button);
        bottomBackground = (ImageView) findViewById(R.id.bottom_background);
        bottomShadow = (ImageView) findViewById(R.id.bottom_shadow);

        // Hide the shadow
        bottomShadow.setVisibility(View.GONE);
        validationLayout = (LinearLayout) findViewById(R.id.validation_layout);
        // The banner starts hidden and is shown only from onActivityResult.
        validationLayout.setVisibility(View.GONE);
        validationIcon = (ImageView) findViewById(R.id.validation_icon);
        validationText = (TextView) findViewById(R.id.validation_text);

        //setting listeners
        appMuteButton.setOnClickListener(this);
        guidanceMuteButton.setOnClickListener(this);

        quitButton = (ClickImageButton) findViewById(R.id.quit_button);
        quitButton.setOnClickListener(this);

        settingsButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        // Tapping the banner goes through onClick, which hides it early.
        validationLayout.setOnClickListener(this);

        muteReceiver = new GeneralMuteBroadcastReceiver(this);

        // initialize
        handler = new Handler();
        // Only hides the banner, so running it on an already hidden banner changes nothing.
        hideValidationTask = new Runnable() {
            @Override
            public void run() {
                if (validationLayout != null) {
                    validationLayout.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The jump-to section's routes are cleared on every stop. onResume calls
        // jumpToSection.start() again.
        jumpToSection.clearRoutes();
        // Drops a pending banner hide so it cannot run after the menu has stopped.
        handler.removeCallbacks(hideValidationTask);
    }

    /**
     * Starts the guidance if needed and registers the listeners and receivers of this menu.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Paired with onActivityEnd in onPause.
        JumpTrackerProxy.getTracker().trackActivity(this, IJumpTracker.ActivityId.JumpMenu);
        
        // check guidance is started
        if ( !CoyoteGuidance.getInstance().isStarted() ) {
            // An IllegalArgumentException from start() is handled as an invalid guidance
            // configuration. The flag is set, the exception is tracked, and a non-cancelable error
            // dialog is shown whose only button ends the process.
            try {
                CoyoteGuidance.getInstance().start();
            }
            catch (IllegalArgumentException invalidConfig) {
                // App can't run
                guidanceError = true;
                JumpTrackerProxy.getTracker().trackException(invalidConfig);
                // Uses the activity as the dialog context.
                new JumpAlertDialogBuilder(JumpMenu.this)
                        .setType(JumpAlertDialog.Type.ERROR)
                        .setCancelable(false)
                        .setTitle(getString(R.string.dialog_title_error))
                        .setMessage(R.string.dialog_guidance_config_error)
                        .setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                // System.exit ends the whole process, not just this activity.
                                System.exit(0);
                            }
                        })
                        .create().show();
                // Skip the rest of the resume
                return;
            }
        }

        // The guidance mute flag is read from the stored "guidance_announce" setting on each resume.
        guidanceMuted = !CoyoteApplication.getInstance().getPreferences().getBoolean("guidance_announce");

        // there's nothing to do if there is a guidance error
        if ( guidanceError ) {
            return;
        }

        //listen guidance state
        CoyoteGuidance.getInstance().addStateListener(this);

        CustomLocalBroadcastManager customLocalBroadcastManager = CustomLocalBroadcastManager.getInstance();

        // manage auto closing
        if (autoCloseInDrivingMode) {
            // A fresh receiver for each resume, because the previous one was unregistered in
            // onPause.
            driveModeReceiver = new DriveModeBroadcastReceiver(this);
            // register broadcast receiver
            customLocalBroadcastManager.registerReceiver(driveModeReceiver, DriveModeBroadcastReceiver.createIntentFilter());
        }
        // The mute receiver is registered on every resume that gets this far, whether or not
        // auto-close is on.
        customLocalBroadcastManager.registerReceiver(muteReceiver, GeneralMuteBroadcastReceiver.createIntentFilter());

        // add theme listener
        CoyoteApplication.getInstance().getThemeManager().addListener(this);

        // Set resource on guidance mute button
        updateGuidanceMuteButton();

        // manage jump to references section
        jumpToSection.start();
    }

    /**
     * Unregisters the listeners and receivers of this menu.
     */
    @Override
    protected void onPause() {
        CustomLocalBroadcastManager customLocalBroadcastManager = CustomLocalBroadcastManager.getInstance();
        // Undoes the registrations made in onResume. Any pending auto-close countdown is also
        // dropped, so it is not left running while the menu is paused.
        if (autoCloseInDrivingMode) {
            // unregister broadcast receiver
            customLocalBroadcastManager.unregisterReceiver(driveModeReceiver);
            cancelAutoCloseTimer();
        }

        // remove theme listener
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);

        // Unregister general mute receiver
        customLocalBroadcastManager.unregisterReceiver(muteReceiver);

        // jump to reference section
        jumpToSection.stop();

        CoyoteGuidance.getInstance().removeStateListener(this);

        // Closes the tracking opened by trackActivity in onResume.
        JumpTrackerProxy.getTracker().onActivityEnd(this);

        super.onPause();
    }

    /**
     * Cancels the pending countdown and discards the Timer, because a cancelled java.util.Timer
     * cannot schedule again. Setting the field to null lets onDrivingMode create a new one. Does
     * nothing when no timer exists.
     */
    private void cancelAutoCloseTimer() {
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
            autoCloseTimer.purge();
            autoCloseTimer = null;
        }
    }

    /**
     * Buttons events handler
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.app_mute_button:
                // Sends the opposite of the current state: with appMuted true it sends
                // UNMUTE_GENERAL. appMuted itself is not changed here; it only changes when
                // onFlagChanged is called.
                CustomLocalBroadcastManager.getInstance().sendBroadcast(
                        new SoundIntent(appMuted ? SoundIntent.SoundAction.UNMUTE_GENERAL : SoundIntent.SoundAction.MUTE_GENERAL));
                break;
            case R.id.guidance_mute_button:
                // Flips the flag first, then saves its inverse as the announce setting, applies it
                // to the guidance voice and redraws the icon. For example, muting calls
                // setGuidanceAnnounce(false) and setVoiceMuted(true).
                guidanceMuted = !guidanceMuted;
                // Store the guidance voice setting
                CoyoteApplication.getInstance().getPreferences().setGuidanceAnnounce(!guidanceMuted);
                CoyoteGuidance.getInstance().setVoiceMuted(guidanceMuted);
                // Change guidance mute button icon
                updateGuidanceMuteButton();
                break;

            case R.id.quit_button:
                finish();
                break;

            case R.id.settings_button:
                JumpNavigator.openSettings(JumpMenu.this, true);
                break;

            case R.id.exit_button:
                // Shut the application down when leaving
                ICoyoteNewApplication.getInstance().setShutdownMode(ICoyoteNewApplication.ShutdownMode.SHUTDOWN);
                finish();
                break;

            case R.id.validation_layout:
                // Removing the pending hide first means a stale task cannot later hide a banner
                // that was shown again.
                handler.removeCallbacks(hideValidationTask);
                validationLayout.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Builds a two-state drawable that shows the pressedThemeKey image while the button is held
     * and the notPressedThemeKey image otherwise. Both images come from the given ThemeManager.
     */
    private static Drawable createStateDrawable(ThemeManager themeManager, String pressedThemeKey, String notPressedThemeKey) {
        return StateListDrawableBuilder.create()
                .addState(themeManager.getDrawable(pressedThemeKey), StateListDrawableBuilder.State.PRESSED)
                .addState(themeManager.getDrawable(notPressedThemeKey), StateListDrawableBuilder.State.NOT_PRESSED)
                .build();
    }

    /**
     * Uses the Mute keys when guidanceMuted is true and the Unmute keys otherwise. Called after a
     * toggle, on resume and on every theme change.
     */
    private void updateGuidanceMuteButton() {
        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
        guidanceMuteButton.setImageDrawable(createStateDrawable(themeManager,
                guidanceMuted ? "JumpMenuGuidanceMuteButtonPressed" : "JumpMenuGuidanceUnmuteButtonPressed",
                guidanceMuted ? "JumpMenuGuidanceMuteButton" : "JumpMenuGuidanceUnmuteButton"));
    }

    /**
     * Same choice as updateGuidanceMuteButton, but keyed on appMuted. Called from onFlagChanged
     * and onThemeChanged.
     */
    private void updateAppMuteButton() {
        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
        appMuteButton.setImageDrawable(createStateDrawable(themeManager,
                appMuted ? "JumpMenuMuteAppButtonPressed" : "JumpMenuUnmuteAppButtonPressed",
                appMuted ? "JumpMenuMuteAppButton" : "JumpMenuUnmuteAppButton"));
    }

    @Override
    public final void onFlagChanged(boolean flag) {
        // Stores the new general mute state, saves it with setSoundMuteState and redraws the app
        // mute button, so the next tap sends the opposite action.
        this.appMuted = flag;
        CoyoteApplication.getInstance().getPreferences().setSoundMuteState(flag);
        updateAppMuteButton();
    }

    /**
     * Activity callback, dispatch specific behavior when an activity previously launched
     * finishes (e.g voice input, search with favorites).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 65635:
                    // Only the first recognition candidate is used as the search text.
                    ArrayList<String> voiceSearchResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    JumpNavigator.openSearchWithText(JumpMenu.this, voiceSearchResult.get(0), true);
                    break;
                case 9:
                    // Show a validation banner when a home or work favorite was added
                    L2SearchResult searchResult = (L2SearchResult) data.getSerializableExtra("destination");
                    // If the destination extra is missing, the banner stays hidden.
                    if (searchResult != null) {
                        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();
                        // Only HOME and WORK favorites show the banner, each with its own icon;
                        // other favorite types do nothing. For example, a HOME result sets
                        // FavoritesValidationHomeIcon, shows the banner, plays the confirmation
                        // beep and hides the banner 5000 ms later.
                        switch (searchResult.getFavoriteType()) {
                            case HOME:
                                validationIcon.setImageDrawable(themeManager.getDrawable("FavoritesValidationHomeIcon"));
                                validationText.setText(R.string.favorite_successfully_added);
                                validationLayout.setVisibility(View.VISIBLE);
                                CoyoteSoundManager.playThxBip();
                                handler.postDelayed(hideValidationTask, MUTE_VALIDATION_DELAY_MS);
                                break;

                            case WORK:
                                validationIcon.setImageDrawable(themeManager.getDrawable("FavoritesValidationWorkIcon"));
                                validationText.setText(R.string.favorite_successfully_added);
                                validationLayout.setVisibility(View.VISIBLE);
                                CoyoteSoundManager.playThxBip();
                                handler.postDelayed(hideValidationTask, MUTE_VALIDATION_DELAY_MS);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * If the validation layout is shown, we will override back button push action
     * to simply hide the validation layout, without letting the "super" method
     * called. (otherwise it terminates the menu activity)
     */
    @Override
    public void onBackPressed() {
        // Reuses the banner-tap path, which also cancels the pending auto-hide. Back therefore
        // closes the banner first and the menu only on a second press.
        if (validationLayout != null && validationLayout.getVisibility() == View.VISIBLE) {
            onClick(validationLayout);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Theme listener, applies structs colors and drawables.
     */
    @Override
    public final void onThemeChanged(ThemeManager themeManager, String themeKey, boolean isNightMode) {
        // set background of quick view layout
        quickViewLayout.setBackgroundColor(themeManager.getColor("JumpMenuColor"));

        // set style of mute buttons
        updateGuidanceMuteButton();
        // The mute icons depend on both the theme and the current flags, so they are rebuilt here
        // as well as after toggles.
        updateAppMuteButton();

        // set drawable of bottom layout
        bottomBackground.setImageDrawable(themeManager.getDrawable("JumpMenuBackground"));
        bottomShadow.setImageDrawable(themeManager.getDrawable("JumpMenuShadow"));

        // set color of validation layout
        validationLayout.setBackgroundColor(themeManager.getColor("FavoriteValidationBackgroundColor"));
        validationText.setTextColor(themeManager.getColor("FavoriteValidationTextColor"));

        settingsButton.setImageDrawable(createStateDrawable(themeManager,
                "JumpMenuSettingsButtonPressed", "JumpMenuSettingsButton"));

        exitButton.setImageDrawable(createStateDrawable(themeManager,
                "JumpMenuShutdownButtonPressed", "JumpMenuShutdownButton"));

        quitButton.setImageDrawable(createStateDrawable(themeManager,
                "JumpMenuQuitButtonPressed", "JumpMenuQuitButton"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any finger-down in the window is seen here before the child views. It marks the user as
        // active and stops a pending auto-close. Once set, userTouched also keeps later DRIVING
        // events from starting a new countdown.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            userTouched = true;
            cancelAutoCloseTimer();
        }
        // The event is still passed on, so buttons and other views receive the touch as usual.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onDrivingMode(DriveModeIntent.DrivingMode drivingMode) {
        switch (drivingMode) {
            case DRIVING: {
                // A countdown starts only if none is pending and the user has not touched the
                // screen, so repeated DRIVING events do not stack timers.
                if (autoCloseTimer == null && !userTouched) {
                    // create  auto close timer
                    autoCloseTimer = new Timer();
                    // after 5 s of driving, close jump menu
                    autoCloseTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Checked again when the timer fires, because a touch may have set
                            // userTouched after the task had already started.
                            if (!userTouched) {
                                finish();
                            }
                        }
                    }, 5 * DateUtils.SECOND_IN_MILLIS);
                }
                break;
            }
            case PARKING:
            case UNDEFINED:
                // Leaving driving mode, or an undefined mode, drops any pending countdown. A later
                // DRIVING event can start a new one.
                cancelAutoCloseTimer();
                break;
        }
    }

    @Override
    public final void onStateChanged(CoyoteGuidance.GuidanceState guidanceState) {
        boolean running;
        // Any guidance state other than RUNNING counts as not running.
        switch (guidanceState) {
            case RUNNING:
                running = true;
                break;
            default:
                running = false;
                break;
        }
        if (running != guidanceRunning) {
            guidanceRunning = running;
        }
    }

}
