/*
 * Alarm that ends the session once the session timeout elapses, and does nothing if the session
 * has already ended.
 */
package com.evriza.capptain;

/**
 * Timer objects for firing session timeout
 */
final class SessionTimeoutTask extends DelayedTask {

    final SessionBinder binder;

    SessionTimeoutTask(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void run() {
        if (binder.sessionId != null) {
            new StringBuilder().append(binder.packageName).append(" Session timeout");
            binder.endSession();
        }
    }
}
