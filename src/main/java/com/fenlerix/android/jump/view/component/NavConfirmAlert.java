/*
 * Yes/no prompt asking the user whether an alert reported by the engine is still there. While
 * attached, it listens for the engine's confirmation start and stop events and for theme changes.
 * A start event arms a 20-second timer and stores the model. It then, on the UI thread, plays a
 * bip, picks an image from the POI type, resets the text, shows the buttons and makes the view
 * visible. A yes, a no or the timer's expiry writes an answer code into the stored model, submits
 * it to the engine and dismisses the view. Dismissing cancels the timer and hides the view on the
 * UI thread.
 */
package com.fenlerix.android.jump.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.library.common.listener.AlertConfirmationListener;
import com.fenlerix.library.common.model.feedback.AlertConfirmationModel;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;
import com.rennorex.android.layout.TextImageButton;

import java.util.Timer;
import java.util.TimerTask;

/**
 * User confirmation alert allows the user to indicate if a particular alert is still there or not.
 * It is composed with a central text, a POI image and yes/no buttons.
 */
public class NavConfirmAlert extends FrameLayout implements View.OnClickListener, AlertConfirmationListener, ThemeListener {

    private ImageView centralImage;
    private TextView centralText;
    private TextImageButton noButton;
    private TextImageButton yesButton;
    /**
     * Only one timer is kept, because setTimeout cancels the previous one before arming a new one.
     * Its task runs on the Timer's own thread, not the UI thread.
     */
    private Timer timer;

    public NavConfirmAlert(Context context) {
        super(context);
        initViews(context);
    }

    public NavConfirmAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NavConfirmAlert(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.confirm_alert, this);

        centralImage = (ImageView) findViewById(R.id.central_image);
        centralText = (TextView) findViewById(R.id.central_text);

        noButton = (TextImageButton) findViewById(R.id.alert_confirmation_no_button);
        noButton.setOnClickListener(this);
        yesButton = (TextImageButton) findViewById(R.id.alert_confirmation_yes_button);
        yesButton.setOnClickListener(this);

        // Sets the default prompt text at construction. It is reset again on each confirmation
        // start.
        resetCentralText();
    }

    final void resetCentralText() {
        setCentralText(getResources().getString(R.string.pertinent_alert));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CoyoteApplication.getInstance().getEngine().registerAlertConfirmationListener(this);
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        CoyoteApplication.getInstance().getEngine().unregisterAlertConfirmationListener(this);
        CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        // Yes submits answer 1 and no submits 2, while the timeout path in setTimeout submits 0.
        // Clicks from other view ids do nothing.
        switch (view.getId()) {
            case R.id.alert_confirmation_yes_button:
                CoyoteSoundManager.onSettingsChanged();
                sendUserAnswer(1);
                break;
            case R.id.alert_confirmation_no_button:
                CoyoteSoundManager.onSettingsChanged();
                sendUserAnswer(2);
                break;
        }
    }

    final void sendUserAnswer(int answer) {
        // Expects a confirmation to have started, since the model stored by
        // onAlertConfirmationStarted is updated and submitted here before the view is dismissed.
        model.setUserAnswer(answer);
        CoyoteApplication.getInstance().getEngine().submitAlertConfirmation(model);
        dismiss();
    }

    /**
     * Rebuilds every themed part from the given theme manager. Each button gets a state list
     * switching between its normal and pressed drawables, plus matching normal and pressed text
     * colors. Then the view's background color and the central text color are set.
     */
    @Override
    public final void onThemeChanged(ThemeManager themeManager, String name, boolean jumpTheme) {
        {
            // NO button
            StateListDrawable noDrawable = StateListDrawableBuilder.create()
                    .addState(themeManager.getDrawable("NavConfirmNo"), StateListDrawableBuilder.State.NOT_PRESSED) // default
                    .addState(themeManager.getDrawable("NavConfirmNoPressed"), StateListDrawableBuilder.State.PRESSED) // pressed
                    .build();
            noButton.setImageDrawable(noDrawable);
            noButton.setTextColor(themeManager.getColor("NavConfirmAlertColorNo"));
            noButton.setTextColorPressed(themeManager.getColor("NavConfirmAlertColorNoPressed"));
        }

        {
            // YES button
            StateListDrawable yesDrawable = StateListDrawableBuilder.create()
                    .addState(themeManager.getDrawable("NavConfirmYes"), StateListDrawableBuilder.State.NOT_PRESSED) // default
                    .addState(themeManager.getDrawable("NavConfirmYesPressed"), StateListDrawableBuilder.State.PRESSED) // pressed
                    .build();
            yesButton.setImageDrawable(yesDrawable);
            yesButton.setTextColor(themeManager.getColor("NavConfirmAlertColorYes"));
            yesButton.setTextColorPressed(themeManager.getColor("NavConfirmAlertColorYesPressed"));
        }

        {
            // content
            setBackgroundColor(themeManager.getColor("NavConfirmationColor"));
            centralText.setTextColor(themeManager.getColor("NavConfirmAlertColorCentralText"));
        }
    }

    /**
     * Maps a POI type code to a theme drawable name and loads that drawable from the application's
     * theme manager. Several codes share one image: for example, 102, 122, 123 and 124 all give
     * the congestion image. Any code not listed falls back to the generic perturbation image,
     * which 101 and 110 also use.
     */
    private static Drawable getConfirmDrawable(int poiType){
        ThemeManager themeManager = CoyoteApplication.getInstance().getThemeManager();

        String drawableName;
        switch (poiType){
            case 109:
            case 115:
            case 219:
            case 241:
                drawableName = "NavConfirmAccident";
                break;
            case 101:
            case 110:
                drawableName = "NavConfirmGenericPerturbation";
                break;
            case 102:
            case 122:
                drawableName = "NavConfirmCongestion";
                break;
            case 104:
                drawableName = "NavConfirmContraflow";
                break;
            case 107:
            case 235:
            case 236:
            case 237:
            case 238:
                drawableName = "NavConfirmRiskZone";
                break;
            case 208:
                drawableName = "NavConfirmRadarFixed";
                break;
            case 108:
                drawableName = "NavConfirmMobile";
                break;
            case 111:
                drawableName = "NavConfirmObstacle";
                break;
            case 112:
                drawableName = "NavConfirmIncident";
                break;
            case 114:
            case 127:
                drawableName = "NavConfirmSlippery";
                break;
            case 117:
                drawableName = "NavConfirmRoadNarrow";
                break;
            case 118:
                drawableName = "NavConfirmMovingRiskZone";
                break;
            case 119:
            case 120:
                drawableName = "NavConfirmRoadClosure";
                break;
            case 121:
                drawableName = "NavConfirmMovingMobile";
                break;
            case 123:
            case 124:
                drawableName = "NavConfirmCongestion";
                break;
            case 125:
                drawableName = "NavConfirmDeteriorate";
                break;
            case 126:
                drawableName = "NavConfirmReducedVis";
                break;
            case 231:
            case 232:
            case 233:
            case 234:
            case 239:
                drawableName = "NavConfirmDangerZone";
                break;
            default:
                drawableName = "NavConfirmGenericPerturbation";
                break;
        }

        return themeManager.getDrawable(drawableName);
    }

    /**
     * Set when a confirmation starts. It is read both by the posted UI task and by sendUserAnswer
     * when an answer is sent.
     */
    AlertConfirmationModel model;



    @Override
    public void onAlertConfirmationStarted(final AlertConfirmationModel model) {
        // The timer is armed before the model is stored and before the UI task runs, so the 20000
        // ms count starts at the engine callback. Passing false makes expiry submit a no-answer
        // instead of only dismissing.
        setTimeout(20000, false);
        this.model = model;
        post(new Runnable() {
            @Override
            public final void run() {
                CoyoteSoundManager.playQuestionBip();

                // Reads the field rather than the parameter, so if another start replaced the
                // model before this runs, the newer model's POI type is used.
                Drawable drawable = getConfirmDrawable(NavConfirmAlert.this.model.getPoiType());
                setCentralImage(drawable);
                resetCentralText();
                showButtons();
                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Replaces any running timer with one that fires once after the given delay. With
     * isFromMainMenu true, expiry only dismisses. Otherwise it plays the no-answer bip and submits
     * answer 0 from the timer thread, which also dismisses.
     */
    public void setTimeout(final int milliSecondTime, final boolean isFromMainMenu) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("timeToConfirmation");
        timer.schedule(new TimerTask() {
            public final void run() {
                if(isFromMainMenu) {
                    dismiss();
                } else {
                    CoyoteSoundManager.playNoAnswerBip();
                    // no answer given before the timeout
                    sendUserAnswer(0);
                }
            }
        }
                , milliSecondTime);
    }

    @Override
    public void onAlertConfirmationStopped(final AlertConfirmationModel model) {
        // The engine ended the confirmation, so the view is hidden without any answer being
        // submitted.
        dismiss();
    }

    public final void dismiss() {
        // no more timeout
        if (timer != null) {
            // purge drops cancelled tasks from the timer's queue. The hide is posted because
            // dismiss can be called from the timer thread, and views must be changed on the UI
            // thread.
            timer.cancel();
            timer.purge();
        }
        // hide me asap
        post(new Runnable() {
            @Override
            public final void run() {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the two answer buttons are hidden; the image and the text stay as they are.
     */
    public final void hideButtons() {
        noButton.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
    }

    public final void showButtons() {
        noButton.setVisibility(View.VISIBLE);
        yesButton.setVisibility(View.VISIBLE);
    }

    public void setCentralImage(Drawable drawable) {
        centralImage.setImageDrawable(drawable);
    }

    public void setCentralText(String text) {
        centralText.setText(text);
    }
}
