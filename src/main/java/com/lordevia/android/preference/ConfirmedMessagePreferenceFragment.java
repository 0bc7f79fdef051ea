package com.lordevia.android.preference;

import com.fenlerix.android.drabefen.utils.MLKeyEventController.MLAction;

/**
 * Question screen answered with the keys: each key action goes to handleMlAction.
 */
public abstract class ConfirmedMessagePreferenceFragment extends PromptPreferenceFragment {

    /**
     * Final, so subclasses handle keys only through handleMlAction; its return value is passed
     * straight back.
     */
    @Override
    public final boolean onAction(MLAction action) {
        return handleMlAction(action);
    }

    public abstract boolean handleMlAction(MLAction action);
}
