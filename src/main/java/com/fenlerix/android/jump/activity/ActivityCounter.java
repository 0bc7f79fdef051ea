/*
 * Keeps process-wide tallies of activities that are currently created and currently resumed, and
 * updates them from the lifecycle callbacks once an instance is registered with the application.
 * Both counters are static, so every instance shares them, and the static queries can read them
 * without an instance. A created-and-resumed pair adds one to each counter, and the matching
 * paused-and-destroyed pair takes it back off.
 */
package com.fenlerix.android.jump.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityCounter implements Application.ActivityLifecycleCallbacks {
    /**
     * Goes up on resume and down on pause, so zero means no activity is in the foreground.
     */
    private static int resumedCount;
    private static int createdCount;

    static {
        ActivityCounter.resumedCount = 0;
        ActivityCounter.createdCount = 0;
    }

    public ActivityCounter() {
        super();
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        ++ActivityCounter.createdCount;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        --ActivityCounter.createdCount;
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        --ActivityCounter.resumedCount;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ++ActivityCounter.resumedCount;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    /**
     * Example: after two resumes and one pause the count is 1, so this returns false.
     */
    public static boolean isNoneResumed() {
        return ActivityCounter.resumedCount == 0 ? true : false;
    }

    public static int getCreatedCount() {
        return ActivityCounter.createdCount;
    }
}
