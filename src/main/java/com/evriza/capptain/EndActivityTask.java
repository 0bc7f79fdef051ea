/*
 * Ends the current activity by starting the session's idle and end countdowns. It throws
 * IllegalStateException when no session exists or the session is already idle.
 */
package com.evriza.capptain;

final class EndActivityTask implements Runnable {

    final SessionBinder binder;

    EndActivityTask(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void run() {
        if (binder.sessionId == null) {
            throw new IllegalStateException("Cannot end activity, no activity started");
        }
        if (binder.sessionIdle) {
            throw new IllegalStateException("Activity already ended (session is idle), this is not an error if you see this when leaving a tab activity.");
        }
        binder.scheduleSessionEnd();
    }
}
