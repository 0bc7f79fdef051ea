package com.evriza.capptain;

import android.content.SharedPreferences;

/**
 * Base for states that own a live channel client; every event handler returns the state to enter
 * next, so returning this means no transition.
 */
abstract class AbstractClientState extends NoOpState {
    final PushChannel client;

    AbstractClientState(PushChannel client) {
        this.client = client;
    }

    @Override
    public State2 close() {
        client.spool.close();
        client.stopMonitoring();
        client.disconnect();
        return client.killedState;
    }

    @Override
    public State2 onPresence(ChannelElement channel, long serverReplayMonotonicTime) {
        // Presence content over the allowed size is dropped without processing, but the state
        // stays unchanged.
        if (PushChannel.isSizeAllowed(channel.getContent()))
            client.processPresence(channel, serverReplayMonotonicTime);
        return this;
    }

    @Override
    public State2 onMessage(MessageStanza messageStanza) {
        String messageExtra = messageStanza.getBody();
        if (PushChannel.isSizeAllowed(messageExtra))
            client.processMessage(messageExtra);
        return this;
    }

    @Override
    public State2 onNativePushToken(CapptainNativePushToken token) {
        SharedPreferences.Editor editor = client.prefs.edit();
        editor.putString("token.value", token.getToken());
        editor.putInt("token.type", token.getType().ordinal());
        editor.commit();
        return this;
    }

    @Override
    public State2 connect() {
        client.connect();
        return this;
    }

    @Override
    public State2 ensureRegistered() {
        // Registration is resolved again only while no host id is configured; otherwise the
        // current state is kept.
        return client.configuredId == null ? resolveState() : this;
    }

    @Override
    public State2 setHost(String id) {
        String oldId = this.client.configuredId;
        this.client.configuredId = id;
        // Null-safe change test: null to null and equal strings keep the state, while any other
        // change, including clearing the id, resolves the state again.
        boolean credentialsChanged = id == null && oldId != null
                || id != null && !id.equals(oldId);
        return credentialsChanged ? resolveState() : this;
    }

    @Override
    public final State2 scheduleReconnect() {
        client.disconnect();
        PushChannel.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                client.connect();
            }
        }, 1000L);
        return this;
    }

    /**
     * Hard disable also clears the spool and enters the hard disabled state; soft disable keeps
     * the spool.
     */
    final State2 disable(boolean hard) {
        new StringBuilder().append(client.packageName).append(" is disabled (hard=").append(hard).append(")");
        if (client.logger != null) {
            client.logger.debug("Application is disabled");
        }

        MarketingManager.getInstance().forgetApp(client.packageName);

        client.stopMonitoring();
        client.disconnect();

        // Enter soft/hard disabled state.
        State2 newState;
        if (hard) {
            client.spool.clear();
            newState = client.hardDisabledState;
        } else {
            newState = client.softDisabledState;
        }
        return newState;
    }

    /**
     * Without network the client waits in the disconnected state; otherwise onEnter runs before
     * registration starts and the app id is cleared.
     */
    final State2 resolveState() {
        State2 newState;
        if (!client.manager.isConnected()) {
            newState = client.disconnectedState;
        } else {
            onEnter();

            client.startRegistration();
            client.appId = null;
            newState = client.resolvingState;
        }
        return newState;
    }

    /**
     * Hook run before a new registration is started. Default behavior does nothing.
     */
    void onEnter() {
        // NoOp
    }

    /**
     * Backoff starts at 1 minute and doubles up to 1 hour, e.g. 1, 2, 4 ... 32, then 60 minutes.
     * Below the cap the delay is randomized in [P/2, P), so a 4 minute period waits 2 to 4
     * minutes; at the cap it waits exactly 1 hour.
     */
    final State2 scheduleRetry() {
        boolean randomize = true;
        if (client.lastDiscoId == null) {
            client.lastDiscoId = 60 * 1000L;

        } else if (client.lastDiscoId.longValue() != 60 * 60 * 1000L) {
            client.lastDiscoId = Math.min(client.lastDiscoId.longValue() * 2, 60 * 60 * 1000L);
        } else {
            randomize = false;
        }

        // randomize actual push back between P/2 and P
        long pushBack;
        if (randomize) {
            long shortenPushBack = client.lastDiscoId / 2;
            pushBack = shortenPushBack + PushChannel.random.nextInt((int) shortenPushBack);
        } else {
            pushBack = client.lastDiscoId;
        }
        new StringBuilder().append(client.packageName).append(" Retry XMPP Disco in ").append(pushBack / 60000L).append(" minute(s) and ")
                .append(pushBack % 60000L / 1000L).append(" second(s).");

        // retry later using handler
        PushChannel.handler.postDelayed(client.xmppDiscoRetry, pushBack);
        return client.waitingRetryState;
    }
}
