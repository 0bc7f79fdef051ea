/*
 * Binder state after the channel was closed. Registering an intent tells the listener and reopens
 * the binder, unregistering fails an assertion, and kill drops the binder's remaining references.
 */
package com.evriza.capptain;

import junit.framework.Assert;

final class ClosedState extends BaseBinderState {

    final SessionBinder binder;

    ClosedState(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    public final String toString() {
        return "Closed";
    }

    @Override
    public final BinderState onIntentRegistered() {
        // The listener is told before open(), which then binds the dispatcher and reapplies
        // configuration.
        binder.channel.onBinderReopened(binder);
        return binder.open();
    }

    @Override
    public final BinderState onIntentUnregistered() {
        Assert.fail("Cannot unregister intent when binder closed");
        return this;
    }

    @Override
    public final BinderState kill() {
        return binder.close();
    }
}
