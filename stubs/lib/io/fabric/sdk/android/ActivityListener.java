package io.fabric.sdk.android;

import android.app.Activity;

/**
 * Stands in for the Fabric SDK's activity lifecycle listener (not served): what
 * ActivityCallbackRegistrar hands each activity's created/started/resumed/paused/stopped to.
 */
public interface ActivityListener {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);
}
