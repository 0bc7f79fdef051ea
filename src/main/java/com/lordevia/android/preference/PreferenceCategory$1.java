package com.lordevia.android.preference;

import android.view.View;

import com.fenlerix.android.app.CoyoteApplication;

/**
 * Ties the theme registration of a PreferenceCategory to the window lifetime of the one view it
 * was created with.
 */
final class PreferenceCategory$1 implements View.OnAttachStateChangeListener {
    private final PreferenceCategory category;
    private final View view;

    PreferenceCategory$1(PreferenceCategory category, View view) {
        this.category = category;
        this.view = view;
    }

    public final void onViewAttachedToWindow(View v) {
    }

    public final void onViewDetachedFromWindow(View onView) {
        // Only the view captured at creation ends the registration, so an older view detaching
        // does not unregister a newer one.
        if (this.view == onView) {
            onView.removeOnAttachStateChangeListener(this);
            CoyoteApplication.getInstance().getThemeManager().removeListener(this.category);
        }
    }
}
