package com.lordevia.android.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.ui.intent.MenuEventIntent;

/**
 * Menu row of the settings screens. A click opens the row's fragment through a menu event; the
 * settings fragment calls onShow and onHide while the screen is shown.
 */
public class MenuPreference extends Preference {

    public MenuPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hooks for subclasses; the base row does nothing on show, hide or a preference change.
     */
    public void onShow() {
    }

    public void onHide() {
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public Bundle getExtras() {
        // The opened fragment reads the key and title back under these extras keys.
        Bundle extras = super.getExtras();
        extras.putString(Intent.EXTRA_UID, getKey());
        extras.putCharSequence(Intent.EXTRA_TITLE, getTitle());
        return extras;
    }

    @Override
    protected void onClick() {
        String fragment = getFragment();
        // A row without a fragment sends nothing, because an event without a fragment name means
        // going back one level.
        if (!TextUtils.isEmpty(fragment)) {
            MenuEventIntent intent = new MenuEventIntent(fragment);
            // The extras carry the row's key and title to the fragment being opened.
            intent.putExtras(getExtras());
            CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * A menu event without fragment name: the settings screen goes back one level.
     */
    public static void sendMenuEvent() {
        // The null fragment name is what marks this as the back event.
        CustomLocalBroadcastManager.getInstance().sendBroadcast(new MenuEventIntent(null));
    }
}
