/*
 * Three notifications marking the beginning, the updates and the end of startup.
 */
package com.fenlerix.android.icoyote.app;

public interface StartupCallbacks {
    void onStartupBegin();
    void onStartupUpdate();
    void onStartupEnd();
}
