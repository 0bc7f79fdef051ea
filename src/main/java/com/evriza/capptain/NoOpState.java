/*
 * Default ChannelState in which every event handler returns the current state unchanged, so an
 * unhandled event never causes a transition. Subclasses override only the events they react to,
 * and everything else falls through to these no-ops. Returning this rather than null lets callers
 * always replace their state reference with the result without checking for a missing value.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.RegistrationResult;

abstract class NoOpState implements ChannelState {
    @Override public ChannelState unbind() { return this; }

    @Override public ChannelState onXmppDiscoRetry() { return this; }

    @Override
    public ChannelState bind() { return this; }

    @Override public ChannelState onEnabled(RegistrationResult registrationResult) {
        return this;
    }

    @Override
    public ChannelState sendToDevice(String gid, String server, String resource) { return this;}

    @Override
    public ChannelState sendToResolvedDevice(String gid, String server, String resource) { return this;}

    @Override
    public ChannelState onSignatureChanged() { return this;}

    @Override
    public ChannelState onAppIdConfigured(String id) { return this; }

    @Override public ChannelState onNetworkAvailable() {return this;}

    @Override public ChannelState onXmppDiscoFailed() { return this; }

    @Override public ChannelState onGetMessagesRetry() { return this; }

    @Override public ChannelState onConnected() { return this; }

    @Override public ChannelState onConnectionFailed() { return this;}

    @Override public ChannelState flush() { return this; }

    @Override public ChannelState onDisabled(boolean force) { return this; }

    @Override public ChannelState onDisconnected() { return this; }

    @Override public ChannelState onMessageSent(int stanzaId) {return this; }

    @Override public ChannelState registerNativePush(CapptainNativePushToken token) {return this;}

    @Override public ChannelState onGetMessagesFailed(XmppError xmppError) {return this;}

    @Override public ChannelState onLogAcknowledged(int status) {return this;}

    @Override public ChannelState onGetMessagesSuccess() {return this;}

    @Override public ChannelState onNativePushTokenAcked(int count) { return this; }

    /**
     * The default discards the element without spooling it; AbstractClientState overrides this to
     * queue allowed content.
     */
    @Override
    public ChannelState send(ChannelElement presence, long serverTimestamp) {return this;}

    @Override public ChannelState send(MessageStanza messageStanza) {return this;}

    @Override
    public ChannelState onNetworkUnavailable() { return this; }

    @Override
    public ChannelState onBurstThresholdChanged() { return this; }

    @Override
    public ChannelState onTickleReceived() { return this; }

    /**
     * Here, killing changes nothing; a client state must override this to close its resources and
     * move to a killed state.
     */
    @Override
    public ChannelState kill() { return this; }
}
