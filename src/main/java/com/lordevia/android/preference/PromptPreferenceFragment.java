/*
 * Base for settings fragments that show a confirmation message for one preference and react to
 * hardware key actions. onCreate takes the preference key and title from the arguments and fails
 * fast if they are missing; key actions are listened for only between onResume and onPause.
 * Subclasses may swap the layout through getLayoutResId. They must set the message before
 * onViewCreated for it to appear, and they write their result with saveString under the preference
 * key.
 */
package com.lordevia.android.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.utils.KeyEventListener;
import com.fenlerix.android.drabefen.utils.MLKeyEventController;

/**
 * Préférence pour les questions à confirmer pour les préférences
 *
 */
public abstract class PromptPreferenceFragment extends PreferenceFragment implements KeyEventListener {

    /**
     * Shared-preferences key that saveString writes to; it is non-empty once onCreate returns.
     */
    private String key;
    private CharSequence title;
    private CharSequence message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // A null or empty bundle is rejected before anything is read, so a fragment built without
        // arguments fails at creation rather than later in saveString.
        if (arguments == null || arguments.isEmpty()) {
            throw new IllegalArgumentException("Need arguments for preference fragment");
        }

        key = arguments.getString(Intent.EXTRA_UID);
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Preference key must not be empty");
        }

        title = arguments.getCharSequence(Intent.EXTRA_TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLKeyEventController.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        MLKeyEventController.getInstance().removeListener(this);
        super.onPause();
    }

    protected int getLayoutResId() {
        return R.layout.fragment_message_preference;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) view.findViewById(R.id.message);
        // If the message view is missing, or the message is null or empty, the layout's own text
        // is kept.
        if (textView != null && !TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
    }

    public final CharSequence getTitle() {
        return title;
    }

    public final void setResetQuestion() {
        // getString needs the fragment attached to an activity, so call this from onCreate or
        // later, as ResetSpeedLimitPreferenceFragment does.
        message = getString(R.string.speed_limit_reset_question);
    }

    protected final void saveString(String value) {
        // commit writes synchronously on the calling thread.
        getPreferenceManager().getSharedPreferences().edit().putString(key, value).commit();
    }
}
