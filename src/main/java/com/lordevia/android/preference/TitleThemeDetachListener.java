package com.lordevia.android.preference;

import android.view.View;

import com.fenlerix.android.app.CoyoteApplication;

/**
 * Unregisters a PreferenceTitle from theme changes once the view it was created with is detached.
 */
final class TitleThemeDetachListener implements View.OnAttachStateChangeListener {
    private final PreferenceTitle title;
    private final View view;

    TitleThemeDetachListener(PreferenceTitle title, View view) {
        this.title = title;
        this.view = view;
    }

    /**
     * Nothing happens on attach, so the theme registration is not restored if the view returns.
     */
    public final void onViewAttachedToWindow(View v) {
    }

    public final void onViewDetachedFromWindow(View onView) {
        // A detach from any other view leaves the registration in place.
        if (this.view == onView) {
            // One-shot: after removing itself, the title is unregistered at most once by this
            // listener.
            onView.removeOnAttachStateChangeListener(this);
            CoyoteApplication.getInstance().getThemeManager().removeListener(this.title);
        }
    }
}
