/*
 * Writes messages to the Android log at priority 4 (Log.INFO), which passes isLoggable under
 * either constructor's level of 3 or 4.
 */
package io.fabric.sdk.android;

import android.util.Log;

public final class AndroidLogger implements Logger {
    private int level;

    public AndroidLogger() {
        this.level = 3;
    }

    /**
     * The byte value is not used.
     */
    public AndroidLogger(byte b) {
        this.level = 4;
    }

    @Override
    public final boolean isLoggable(int priority) {
        return this.level <= priority;
    }

    @Override
    public final void log(String tag, String message) {
        if (isLoggable(4)) {
            Log.println(4, tag, message);
        }
    }
}
