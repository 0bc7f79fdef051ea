/*
 * Wraps an ActivityListener in an Application.ActivityLifecycleCallbacks, registers the wrapper
 * with the application and keeps it in a set so unregisterCallbacks can remove every wrapper
 * later. Each call to registerCallbacks makes a new wrapper, so registering one listener twice
 * delivers each event to it twice.
 */
package io.fabric.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

final class LifecycleCallbackManager {
    final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();
    final Application application;

    LifecycleCallbackManager(Application application) {
        this.application = application;
    }

    void unregisterCallbacks() {
        for (Application.ActivityLifecycleCallbacks callback : this.callbacks) {
            this.application.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    boolean registerCallbacks(final ActivityListener activityListener) {
        // With no application nothing is registered and the caller gets false.
        if (this.application == null) {
            return false;
        }
        // Only the created, started, resumed, paused and stopped events reach the listener, each
        // with the activity alone; the saved Bundle is dropped.
        Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityListener.onActivityCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityListener.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityListener.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityListener.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityListener.onActivityStopped(activity);
            }

            // The save-state and destroy events are accepted but not forwarded.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        this.application.registerActivityLifecycleCallbacks(callback);
        // Keeping the wrapper in the set is what lets unregisterCallbacks remove it from the
        // application later.
        this.callbacks.add(callback);
        return true;
    }
}
