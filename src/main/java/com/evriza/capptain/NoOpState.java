package com.evriza.capptain;

import com.evriza.capptain.android.service.RegistrationResult;

/**
 * Default state in which every event is ignored: each handler returns this, so the state never
 * changes. Subclasses override only the events they react to.
 */
abstract class NoOpState implements State2 {
    @Override public State2 start() { return this; }

    @Override public State2 connect() { return this; }

    @Override
    public State2 onReady() { return this; }

    @Override public State2 onRegistrationResult(RegistrationResult registrationResult) {
        return this;
    }

    @Override
    public State2 onCredentials(String gid, String server, String resource) { return this;}

    @Override
    public State2 onCredentialsFailed(String gid, String server, String resource) { return this;}

    @Override
    public State2 ensureRegistered() { return this;}

    @Override
    public State2 setHost(String id) { return this; }

    @Override public State2 onNetworkChange() {return this;}

    @Override public State2 onTimeout() { return this; }

    @Override public State2 onPause() { return this; }

    @Override public State2 onAwake() { return this; }

    @Override public State2 onIdle() { return this;}

    @Override public State2 onResume() { return this; }

    @Override public State2 onStop(boolean force) { return this; }

    @Override public State2 onClose() { return this; }

    @Override public State2 onCode(int stanzaId) {return this; }

    @Override public State2 onNativePushToken(CapptainNativePushToken token) {return this;}

    @Override public State2 onConfig(XmppError xmppError) {return this;}

    @Override public State2 onStatus(int status) {return this;}

    @Override public State2 scheduleReconnect() {return this;}

    @Override public State2 onRetryCount(int count) { return this; }

    @Override
    public State2 onPresence(ChannelElement presence, long serverTimestamp) {return this;}

    @Override public State2 onMessage(MessageStanza messageStanza) {return this;}

    @Override
    public State2 onSuspend() { return this; }

    @Override
    public State2 onUpdate() { return this; }

    @Override
    public State2 onRefresh() { return this; }

    @Override
    public State2 close() { return this; }
}
