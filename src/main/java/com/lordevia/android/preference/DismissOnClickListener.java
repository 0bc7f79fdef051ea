/*
 * Click listener that tells the sound manager settings changed, dismisses its dialog, then
 * forwards the click to a second listener when one is set.
 */
package com.lordevia.android.preference;

import android.app.Dialog;
import android.view.View;

import com.lordevia.sound.CoyoteSoundManager;

/**
 * Listener dismissing a dialog when a click is performed.
 */
final class DismissOnClickListener implements View.OnClickListener {

    final Dialog dialog;
    final View.OnClickListener listener;

    DismissOnClickListener(Dialog dialog) {
        this.dialog = dialog;
        this.listener = null;
    }

    @Override
    public final void onClick(View v) {
        CoyoteSoundManager.onSettingsChanged();
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
