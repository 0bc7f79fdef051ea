/*
 * Concrete settings screen on the settings_fragment layout, which adds a validation button to the
 * base frame. Once the view exists, the button is shown and gets this fragment as its click
 * listener only when the screen resolves to the my-account XML; otherwise it is made invisible.
 * Theme changes first apply the base styling, then give the button a three-state image.
 */
package com.lordevia.android;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeManager;

public class SettingsFragment extends AbstractSettingsFragment implements View.OnClickListener {

    private ImageButton validationButton;

  @Override
  protected final int getLayoutId() {

    return R.layout.settings_fragment;
  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = super.onCreateView(inflater, container, savedInstanceState);
        // The base class has already inflated the layout, so the validation button is looked up in
        // the returned view. The layout must contain it, because later code uses it without a null
        // check.
        validationButton = (ImageButton) superView.findViewById(R.id.validation_button);
        return superView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switch (getPreferencesResource()) {
            case R.xml.setting_my_account:
                validationButton.setVisibility(View.VISIBLE);
                validationButton.setOnClickListener(this);
                break;
            default:
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                validationButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        getPreferencesResource();
    }

    @Override
    public final void onThemeChanged(ThemeManager manager, String themeName, boolean isNightTheme) {
        super.onThemeChanged(manager, themeName, isNightTheme);

        // Distinct images for the disabled, pressed and not-pressed states.
        final StateListDrawable validationBackground = StateListDrawableBuilder.create()
                .addState(manager.getDrawable("SettingsValidationButtonDisabled"), StateListDrawableBuilder.State.DISABLED)
                .addState(manager.getDrawable("SettingsValidationButtonPressed"), StateListDrawableBuilder.State.PRESSED)
                .addState(manager.getDrawable("SettingsValidationButton"), StateListDrawableBuilder.State.NOT_PRESSED).build();
        validationButton.setImageDrawable(validationBackground);
    }

}
