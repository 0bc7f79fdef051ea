/*
 * Shows a settings category header whose background, header background, title color and icon come
 * from the application's theme manager. Each time onCreateView builds a row view, the preference
 * looks up its child views, drops any earlier theme-listener registration and registers again, so
 * onThemeChanged works on the latest views. A CategoryThemeDetachListener is also attached to each
 * new view. getExtras adds the preference key and title under the same two Intent extra names that
 * PromptPreferenceFragment reads from its arguments.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.SettingsScreens;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

public class PreferenceCategory extends android.preference.PreferenceCategory implements ThemeListener {

    private FrameLayout baseLayout;
    private LinearLayout backgroundLayout;
    private TextView title;
    private ImageView icon;
    /**
     * Set once the preference has registered with the theme manager. The shown code never clears
     * it, so every later view creation first removes the old registration.
     */
    private boolean registered;

    public PreferenceCategory(Context context) {
        this(context, null);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutResource(R.layout.preference_category);
        setSelectable(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Removing before adding keeps the preference from being registered twice when Android
        // builds a new view for it.
        if (registered) {
            CoyoteApplication.getInstance().getThemeManager().removeListener(this);
        }
        View v = super.onCreateView(parent);

        baseLayout = (FrameLayout) v.findViewById(R.id.base_layout);
        backgroundLayout = (LinearLayout) v.findViewById(R.id.background_layout);
        title = (TextView) v.findViewById(android.R.id.title);
        icon = (ImageView) v.findViewById(R.id.icon);
        CoyoteApplication.getInstance().getThemeManager().addListener(this);
        registered = true;

        v.addOnAttachStateChangeListener(new CategoryThemeDetachListener(this, v));
        return v;
    }

    @Override
    public Bundle getExtras() {
        // The superclass returns the preference's own extras bundle, creating it if needed. These
        // puts therefore stay on that bundle, and each call overwrites them with the current key
        // and title.
        Bundle extras = super.getExtras();
        extras.putString(Intent.EXTRA_UID, getKey());
        extras.putCharSequence(Intent.EXTRA_TITLE, getTitle());
        return extras;
    }

    @Override
    public final void onThemeChanged(ThemeManager themeManager, String themeId, boolean firstChange) {
        // Each view is null until onCreateView has run, or if the layout lacks that id; a null
        // view is simply left unthemed.
        if (baseLayout != null) {
            baseLayout.setBackgroundColor(themeManager.getColor("SettingsBackgroundColor"));
        } else {
            new StringBuilder("BaseLayout is null for PreferenceCategory: ").append((Object) getTitle());
        }
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundDrawable(themeManager.getDrawable("SettingsCategoryBackground"));
        } else {
            new StringBuilder("BackgroundLayout is null for PreferenceCategory: ").append((Object) getTitle());
        }
        if (title != null) {
            title.setTextColor(themeManager.getColor("SettingsCategoryTextColor"));
        } else {
            new StringBuilder("Title is null for PreferenceCategory: ").append((Object) getTitle());
        }
        if (icon != null) {
            // StringUtils.isNotEmpty is false for both null and "", so a category with no icon
            // entry in its extras keeps whatever drawable its layout set.
            String resourceCode = getExtras().getString(SettingsScreens.EXTRA_ICON_RESOURCE_KEY);
            if (org.apache.commons.lang.StringUtils.isNotEmpty(resourceCode)) {
                icon.setImageDrawable(themeManager.getDrawable(resourceCode));
            } else {
                new StringBuilder("IconResource is empty for PreferenceCategory: ").append((Object) getTitle());
            }
        } else {
            new StringBuilder("Icon is null for PreferenceCategory: ").append((Object) getTitle());
        }
    }
}
