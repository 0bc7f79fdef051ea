package com.evriza.capptain;

import com.evriza.capptain.android.service.RegistrationResult;

/**
 * A state of the client state machine; each event returns the state to enter next.
 */
interface State2 {
    State2 start();

    State2 connect();

    State2 onReady();

    State2 onRegistrationResult(RegistrationResult registrationResult);

    State2 onCredentials(String gid, String server, String resource);

    State2 onCredentialsFailed(String gid, String server, String resource);

    /**
     * Resolves the state from the current configuration.
     *
     * @return a state which is possibly different from the current state.
     */
    State2 ensureRegistered();

    /**
     * Changes the configured host id.
     *
     * @param id the new host id, may be <code>null</code>.
     * @return a state which is possibly different from the current state.
     */
    State2 setHost(String id);

    State2 onPresence(ChannelElement presence, long serverTimestamp);

    State2 onMessage(MessageStanza messageStanza);

    State2 onStatus(int status);

    State2 onNativePushToken(CapptainNativePushToken nativePushToken);

    State2 onNetworkChange();

    State2 onSuspend();

    State2 onResume();

    State2 onCode(int stanzaId);

    State2 onTimeout();

    State2 onAwake();

    State2 onIdle();

    /**
     * force is passed through as given; the default implementation ignores it.
     */
    State2 onStop(boolean force);

    /**
     * Postpones a reconnection.
     *
     * @return the state to enter.
     */
    State2 scheduleReconnect();

    State2 onClose();

    State2 onUpdate();

    State2 onPause();

    State2 onRefresh();

    State2 onConfig(XmppError xmppError);

    State2 onRetryCount(int count);

    /**
     * Ends the state machine; implementations that hold a connection release it here and return
     * the terminal state.
     */
    State2 close();
}
