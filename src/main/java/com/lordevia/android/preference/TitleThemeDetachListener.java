package com.lordevia.android.preference;

import android.view.View;

import com.fenlerix.android.app.CoyoteApplication;

/**
 * Unregisters a PreferenceTitle from theme changes once the view it was created with is detached,
 * if that view is still the one that shows the title.
 */
final class TitleThemeDetachListener implements View.OnAttachStateChangeListener {
    private final PreferenceTitle title;
    private final View view;

    TitleThemeDetachListener(PreferenceTitle title, View view) {
        this.title = title;
        this.view = view;
    }

    public final void onViewAttachedToWindow(View v) {
    }

    public final void onViewDetachedFromWindow(View onView) {
        // A detach from any other view, or of an older view while a newer one shows the title,
        // leaves the registration in place.
        if (this.view == onView) {
            onView.removeOnAttachStateChangeListener(this);
            if (this.title.title == onView.findViewById(android.R.id.title))
                CoyoteApplication.getInstance().getThemeManager().removeListener(this.title);
        }
    }
}
