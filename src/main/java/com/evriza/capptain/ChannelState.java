package com.evriza.capptain;

import com.evriza.capptain.android.service.RegistrationResult;

/**
 * A state of the client state machine; each event returns the state to enter next.
 */
interface ChannelState {
    /**
     * Each event returns the next state, which may be another object; callers must keep the
     * returned one.
     */
    ChannelState unbind();

    ChannelState onXmppDiscoRetry();

    ChannelState bind();

    ChannelState onEnabled(RegistrationResult registrationResult);

    /**
     * sendToDevice and sendToResolvedDevice take the same arguments, so a swapped call still
     * compiles.
     */
    ChannelState sendToDevice(String gid, String server, String resource);

    ChannelState sendToResolvedDevice(String gid, String server, String resource);

    /**
     * Resolves the state from the current configuration.
     *
     * @return a state which is possibly different from the current state.
     */
    ChannelState onSignatureChanged();

    /**
     * Changes the configured host id.
     *
     * @param id the new host id, may be <code>null</code>.
     * @return a state which is possibly different from the current state.
     */
    ChannelState onAppIdConfigured(String id);

    ChannelState send(ChannelElement presence, long serverTimestamp);

    ChannelState send(MessageStanza messageStanza);

    ChannelState onLogAcknowledged(int status);

    ChannelState registerNativePush(CapptainNativePushToken nativePushToken);

    ChannelState onNetworkAvailable();

    ChannelState onNetworkUnavailable();

    ChannelState flush();

    ChannelState onMessageSent(int stanzaId);

    ChannelState onXmppDiscoFailed();

    ChannelState onConnected();

    ChannelState onConnectionFailed();

    /**
     * force is passed through as given; the default implementation ignores it.
     */
    ChannelState onDisabled(boolean force);

    /**
     * The pending push messages were fetched.
     *
     * @return the state to enter.
     */
    ChannelState onGetMessagesSuccess();

    ChannelState onDisconnected();

    ChannelState onBurstThresholdChanged();

    ChannelState onGetMessagesRetry();

    ChannelState onTickleReceived();

    ChannelState onGetMessagesFailed(XmppError xmppError);

    ChannelState onNativePushTokenAcked(int count);

    /**
     * Ends the state machine; implementations that hold a connection release it here and return
     * the terminal state.
     */
    ChannelState kill();
}
