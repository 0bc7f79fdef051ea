/*
 * Unregisters a PreferenceCategory from the theme manager when its view is detached, but only if
 * that view is still the newest one created for the category.
 */
package com.lordevia.android.preference;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import com.fenlerix.android.app.CoyoteApplication;

final class CategoryThemeDetachListener implements View.OnAttachStateChangeListener {
    /**
     * Weak keys and weak view references let categories and views be collected; each new listener
     * overwrites the entry, so the map holds the newest view per category.
     */
    private static final Map<PreferenceCategory, WeakReference<View>> LATEST_VIEWS =
            new WeakHashMap<PreferenceCategory, WeakReference<View>>();

    private final PreferenceCategory category;
    private final View view;

    CategoryThemeDetachListener(PreferenceCategory category, View view) {
        this.category = category;
        this.view = view;
        LATEST_VIEWS.put(category, new WeakReference<View>(view));
    }

    public final void onViewAttachedToWindow(View v) {
    }

    public final void onViewDetachedFromWindow(View onView) {
        // Only the latest view created for the category ends the registration, so an older view
        // detaching does not unregister a newer one.
        if (this.view == onView) {
            onView.removeOnAttachStateChangeListener(this);
            WeakReference<View> latestRef = LATEST_VIEWS.get(this.category);
            View latest = latestRef == null ? null : latestRef.get();
            // If the newest view has already been collected, it counts as no newer view, so the
            // registration ends.
            if (latest == null || latest == onView) {
                LATEST_VIEWS.remove(this.category);
                CoyoteApplication.getInstance().getThemeManager().removeListener(this.category);
            }
        }
    }
}
