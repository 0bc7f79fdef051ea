/*
 * Lifecycle callbacks for a phase that can begin, be suspended and finish.
 */
package com.fenlerix.android.app.broadcast;

public interface PhaseListener {
    void onBegin();
    void onSuspend();
    void onFinish();
}
