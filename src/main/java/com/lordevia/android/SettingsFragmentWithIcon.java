/*
 * Concrete settings screen on a layout with a title icon. The icon is found after the base
 * inflation and gets the "SettingsIcon" theme image after the base theme styling.
 */
package com.lordevia.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.ThemeManager;

public class SettingsFragmentWithIcon extends AbstractSettingsFragment {

  private ImageView settingsTitleIcon;

  @Override
  protected final int getLayoutId() {

    return R.layout.fragment_list_with_icon_preference;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View superView = super.onCreateView(inflater, container, savedInstanceState);
    // The layout must contain settings_title_icon, because onThemeChanged uses it without a null
    // check.
    settingsTitleIcon = (ImageView) superView.findViewById(R.id.settings_title_icon);
    return superView;
  }

  @Override
  public final void onThemeChanged(ThemeManager manager, String themeName, boolean isNightTheme) {
    super.onThemeChanged(manager, themeName, isNightTheme);
    settingsTitleIcon.setImageDrawable(manager.getDrawable("SettingsIcon"));
  }

}
