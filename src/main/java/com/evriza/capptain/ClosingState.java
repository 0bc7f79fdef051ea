/*
 * Binder state entered when the unbind timeout fires, while the dispatcher unbinds and flushes.
 * The flush callback closes the channel, and a new intent registration reopens the binder instead.
 */
package com.evriza.capptain;

import junit.framework.Assert;

final class ClosingState extends BaseBinderState {

    final SessionBinder binder;

    ClosingState(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    public final String toString() {
        return "Closing";
    }

    @Override
    public final BinderState onIntentRegistered() {
        return binder.open();
    }

    @Override
    public final BinderState onIntentUnregistered() {
        Assert.fail("Cannot unregister intent when binder closing");
        return this;
    }

    @Override
    public final BinderState onChannelUnboundAndFlushed() {
        // closeChannel returns the closed state, which the binder stores as its new state.
        return binder.closeChannel();
    }

    @Override
    public final BinderState kill() {
        binder.closeChannel();
        return binder.close();
    }
}
