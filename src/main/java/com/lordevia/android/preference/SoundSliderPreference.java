/*
 * A volume dialog preference whose 0–100 slider changes the sound level live while the dialog is
 * open. Opening the dialog records the current volume and the stored mute flag, and clears that
 * flag. Rotate key actions step the slider by 5. On close, the positive button commits the level
 * and sets mute when it is 0, the negative button restores the recorded volume and flag, and the
 * neutral button plays a test announcement. onBindDialogView must run first, because the other
 * handlers rely on the fields it fills.
 */
package com.lordevia.android.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.lordevia.service.android.SharedPreferencesSettings;
import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CountryServerUpdateIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.dialog.MLAlertDialog;
import com.fenlerix.android.drabefen.dialog.MLAlertDialogBuilder;
import com.fenlerix.android.drabefen.utils.KeyEventListener;
import com.fenlerix.android.drabefen.utils.MLKeyEventController.MLAction;
import com.fenlerix.android.ui.intent.GeneralMuteIntent;

public class SoundSliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, KeyEventListener {

    /**
     * Null until onBindDialogView finds it, which is why onAction checks it.
     */
    private SeekBar seekBar;
    /**
     * Volume when the dialog opened, used to undo live changes on cancel.
     */
    private int savedVolume;
    /**
     * Latest slider value. onAction steps from it and the positive button commits it.
     */
    private int currentVolume;
    /**
     * Stored mute flag as read when the dialog opened, kept so cancel can put it back after
     * onBindDialogView clears it.
     */
    private boolean muteState;

    public SoundSliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.sliderpreference);
        // The preference stores no value of its own; volume goes through the sound manager and
        // mute through the shared settings.
        setPersistent(false);
    }

    public SoundSliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDialogLayoutResource(R.layout.sliderpreference);
        setPersistent(false);
    }

    @Override
    protected final void onBindDialogView(final View view) {
        super.onBindDialogView(view);

        savedVolume = CoyoteSoundManager.getVolume();
        currentVolume = savedVolume;

        seekBar = (SeekBar) view.findViewById(R.id.slider_preference_seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(savedVolume);
        // The listener is attached after the initial setProgress, so showing the saved level does
        // not echo back into setVolume.
        seekBar.setOnSeekBarChangeListener(this);
        SharedPreferencesSettings settings = CoyoteApplication.getInstance().getPreferences();
        muteState = settings.getBooleanValue("sound_mute_state", false);
        // Opening the slider clears a stored mute flag, so sound is heard while the level is
        // adjusted; it is written again on confirm and restored on cancel.
        if(muteState){
            settings.setBoolean("sound_mute_state", !muteState);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for user drags and for setProgress calls from onAction alike, so every change
        // is applied at once, whatever fromUser says.
        currentVolume = progress;
        CoyoteSoundManager.setVolume(progress);
    }

    @Override
    protected final void onPrepareDialogBuilder(final MLAlertDialogBuilder builder) {
        super.onPrepareDialogBuilder(builder);
        // The neutral button is the one that plays the test announcement in onDialogClosed.
        builder.disableNeutralDismiss();
    }

    @Override
    protected final void showDialog(final Bundle state) {
        super.showDialog(state);
        MLAlertDialog dialog = (MLAlertDialog) getDialog();
        if (dialog != null) {
            // Routes key actions to onAction; getDialog can be null, hence the check.
            dialog.setKeyEventHandler(this);
        }
    }

    @Override
    protected final void onDialogClosed(final int which) {
        super.onDialogClosed(which);
        switch (which) {
            case Dialog.BUTTON_POSITIVE: {
                CoyoteSoundManager.setVolume(currentVolume);
                // A level of 0 counts as muted, so confirming at 0 stores true and broadcasts a
                // sticky mute intent with true; any other level stores and broadcasts false.
                boolean muteState = currentVolume == 0;
                SharedPreferencesSettings setting = CoyoteApplication.getInstance().getPreferences();
                setting.setBoolean("sound_mute_state", muteState);
                CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new GeneralMuteIntent(muteState));
                break;
            }
            case Dialog.BUTTON_NEUTRAL: {
                String countryCode = CoyoteApplication.getInstance().getDefaultCountryCode();
                // No sticky intent, a missing extra (read as -1) or any level other than 2 leaves
                // extraPremium false.
                CountryServerUpdateIntent countryUpdateIntent = (CountryServerUpdateIntent) CustomLocalBroadcastManager.getInstance().getStickyIntent("CountryServerUpdateIntent");
                boolean extraPremium = false;
                if (null != countryUpdateIntent) {
                    int serviceLevel = countryUpdateIntent.getIntExtra("serviceLevel", -1);
                    switch (serviceLevel) {
                        case 2:
                            extraPremium = true;
                        default:
                            break;
                    }
                }
                CoyoteSoundManager.playTestAnnounce(countryCode, extraPremium);
                break;
            }
            case Dialog.BUTTON_NEGATIVE: {
                // Restores the level from when the dialog opened; the flag is written back only if
                // it had been set, since only then did onBindDialogView clear it.
                CoyoteSoundManager.setVolume(savedVolume);
                if (muteState) {
                    CoyoteApplication.getInstance().getPreferences().setBoolean("sound_mute_state", true);
                }
                break;
            }
            default:
                //nothing
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //nothing
    }

    @Override
    public final boolean onAction(final MLAction mlAction) {
        // Returns true only for a rotate action once the slider exists; anything else returns
        // false.
        boolean result = false;
        switch (mlAction) {
            case MLActionRotateRight: {
                if (seekBar != null) {
                    // Clamped to the slider range, e.g. 98 + 5 = 103 becomes 100. setProgress then
                    // calls onProgressChanged, which updates currentVolume and the live volume.
                    int incValue = currentVolume + 5;
                    if (incValue > 100) {
                        incValue = 100;
                    }
                    seekBar.setProgress(incValue);
                    result = true;
                }
                break;
            }
            case MLActionRotateLeft: {
                if (seekBar != null) {
                    // Clamped at the bottom, e.g. 3 - 5 = -2 becomes 0.
                    int decValue = currentVolume - 5;
                    if (decValue < 0) {
                        decValue = 0;
                    }
                    seekBar.setProgress(decValue);
                    result = true;
                }
                break;
            }
            default: {
                //nothing
            }
        }
        return result;
    }
}
