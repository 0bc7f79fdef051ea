/*
 * A checkbox preference whose row is styled by the theme manager and that notifies the sound
 * manager after each click. Each time a row view is created, it caches the title and checkbox
 * views and registers with the theme manager, first removing any earlier registration. An
 * attach-state callback unregisters when that view leaves its window, but only while it is still
 * the current view. onThemeChanged sets the title colour and checkbox drawables on whichever views
 * are cached.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.theme.StateListDrawableBuilder;
import com.fenlerix.theme.ThemeListener;
import com.fenlerix.theme.ThemeManager;

public class CheckBoxPreference extends android.preference.CheckBoxPreference implements
        ThemeListener {
    private TextView titleView;
    private CheckBox checkBox;
    private boolean viewCreated;

    public CheckBoxPreference(final Context context, final AttributeSet set) {
        super(context, set);

        // The layout must supply the platform title and checkbox ids; otherwise those fields stay
        // null and theming skips them.
        this.setLayoutResource(R.layout.preference_checkbox);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        // Creating a new view for a preference that already has one would otherwise register the
        // same listener twice.
        if (this.viewCreated) {
            CoyoteApplication.getInstance()
                    .getThemeManager()
                    .removeListener(this);
        }
        final View view = super.onCreateView(parent);
        this.titleView = (TextView) view.findViewById(android.R.id.title);
        this.checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        // Registration happens only after the new title and checkbox views are cached.
        CoyoteApplication.getInstance()
                .getThemeManager()
                .addListener(this);
        viewCreated = true;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public final void onViewAttachedToWindow(View view) {
            }

            @Override
            public final void onViewDetachedFromWindow(View view2) {
                // Only the view built here triggers cleanup. The callback removes itself and, while
                // the view is still the current one, unregisters the theme listener, so it runs
                // once per view.
                if (view == view2) {
                    view2.removeOnAttachStateChangeListener(this);
                    if (titleView == view2.findViewById(android.R.id.title))
                        CoyoteApplication.getInstance()
                                .getThemeManager()
                                .removeListener(CheckBoxPreference.this);
                }
            }
        });

        return view;
    }

    @Override
    protected void onClick() {
        // The superclass toggles and stores the checked state before the sound manager is told
        // about the change.
        super.onClick();

        CoyoteSoundManager.onSettingsChanged();
    }

    @Override
    public final void onThemeChanged(final ThemeManager themeManager, final String prefix, final boolean b) {
        // Null before onCreateView runs, or when the layout has no title view.
        if (this.titleView != null) {
            this.titleView.setTextColor(themeManager.getColor("SettingsItemTitleTextColor"));
        } else {
            new StringBuilder("Title is null for CheckBoxPreference: ").append(this.getTitle());
        }
        if (this.checkBox != null) {
            // The checked and unchecked drawables are combined so that the checkbox shows the one
            // matching its state.
            final StateListDrawableBuilder stateListDrawableBuilder = StateListDrawableBuilder.create()
                    .addState(themeManager.getDrawable("SettingsCheckboxChecked"), StateListDrawableBuilder.State.CHECKED)
                    .addState(themeManager.getDrawable("SettingsCheckboxUnchecked"), StateListDrawableBuilder.State.NOT_CHECKED);
            this.checkBox.setButtonDrawable(stateListDrawableBuilder.build());
        } else {
            new StringBuilder("CheckBox is null for CheckBoxPreference: ").append(this.getTitle());
        }
    }
}
