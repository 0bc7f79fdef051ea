/*
 * Runs after the unbind delay. Only if the binder is still unbound does it move to closing, end
 * any session and ask the dispatcher to unbind; ClosingState then waits for the flush callback.
 */
package com.evriza.capptain;

final class UnbindTimeoutTask implements Runnable {

    final SessionBinder binder;

    UnbindTimeoutTask(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void run() {
        if (binder.state == binder.unboundState) {
            new StringBuilder().append("Binder ").append(binder.packageName).append(" unbind timeout, closing...");
            // The state is switched first, so the flush callback that follows the unbind reaches
            // ClosingState.
            binder.state = binder.closingState;
            if (binder.sessionId != null) {
                binder.endSession();
            }
            binder.dispatcher.unbind();
        }
    }
}
