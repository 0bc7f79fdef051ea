package com.lordevia.service.android;

import android.content.Context;
import android.os.PowerManager;

/**
 * Provides facilities to manage a {@link android.os.PowerManager.WakeLock} keeping the screen on.
 */
public final class DimWakeLock {
    /**
     * The wakelock protected object.<br/>
     */
    protected PowerManager.WakeLock wakeLock;
    /**
     * Indicates whether the wakelock is held or not
     */
    protected boolean held = false;

    /**
     * Instantiates a new screen wakelock
     * @param context the context to use
     */
    public DimWakeLock(final Context context) {
        // ON_AFTER_RELEASE keeps the screen on briefly after release instead of cutting it off at
        // once.
        this.wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "app_dim_wake_lock");
    }

    /**
     * Acquires the wakelock, in a thread safe manner.
     */
    public final void acquire() {
        // The held flag makes acquire idempotent, so repeated calls never stack more than one hold
        // on the lock.
        synchronized(this.wakeLock) {
            if(!held) {
                held = true;
                this.wakeLock.acquire();
            }
        }
    }

    /**
     * Releases the wakelock, in a thread safe manner.
     */
    public final void release() {
        // Releasing only while held avoids releasing a lock that was never acquired.
        synchronized(this.wakeLock) {
            if(held) {
                held = false;
                this.wakeLock.release();
            }
        }
    }
}
