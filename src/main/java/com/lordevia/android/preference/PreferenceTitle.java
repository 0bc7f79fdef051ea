/*
 * Shows a non-selectable settings title row whose text color follows the application's theme
 * manager. onCreateView finds the title view, replaces any previous theme-listener registration
 * with a new one and attaches a TitleThemeDetachListener to the view; onThemeChanged then recolors
 * that title. getExtras exposes the key and title under the same Intent extra names that
 * PromptPreferenceFragment reads.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

public class PreferenceTitle extends android.preference.PreferenceCategory implements ThemeListener {

    /**
     * Package-visible and reassigned on every onCreateView, so it points at the newest row view.
     */
    TextView title;

    private boolean registered;

    public PreferenceTitle(Context context) {
        this(context, null);
    }

    public PreferenceTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.preference_title);
        setSelectable(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Dropping the earlier registration first means repeated view creation does not leave
        // duplicate listeners.
        if (registered)
            CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        View v = super.onCreateView(parent);

        title = (TextView) v.findViewById(android.R.id.title);
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
        registered = true;

        v.addOnAttachStateChangeListener(new TitleThemeDetachListener(this, v));
        return v;
    }

    @Override
    public Bundle getExtras() {
        Bundle extras = super.getExtras();
        extras.putString(Intent.EXTRA_UID, getKey());
        extras.putCharSequence(Intent.EXTRA_TITLE, getTitle());
        return extras;
    }

    @Override
    public final void onThemeChanged(ThemeManager themeManager, String themeId, boolean firstChange) {
        // Still null if the theme changes before the first view exists; the color is then skipped.
        if (title != null) {
            title.setTextColor(themeManager.getColor("SettingsTitleColor"));
        } else {
            new StringBuilder("Title is null for PreferenceTitle: ").append((Object) getTitle());
        }
    }
}
