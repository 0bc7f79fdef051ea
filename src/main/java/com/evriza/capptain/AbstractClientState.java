/*
 * Base state for a push channel's client state machine, built on NoOpState and holding the shared
 * PushChannel whose fields and helpers every transition reads or changes. Each event handler acts
 * on that client (spool, manager, preferences, discovery task) and returns the next ChannelState,
 * either itself or one of the client's preallocated state objects. resolveState, disable and
 * scheduleRetry are shared transitions that subclasses can reuse. The overridable onEnter hook
 * runs before discovery restarts.
 */
package com.evriza.capptain;

import android.content.SharedPreferences;

abstract class AbstractClientState extends NoOpState {
    /**
     * Owned by the PushChannel; all states of one channel share it, so writes here are seen by
     * whichever state comes next.
     */
    final PushChannel client;

    AbstractClientState(PushChannel client) {
        this.client = client;
    }

    @Override
    public ChannelState kill() {
        // Closes the spool before anything else, so nothing more is queued once the channel is
        // killed.
        client.spool.close();
        client.cancelXmppDisco();
        client.manager.closeIfNoActiveChannel();
        return client.killedState;
    }

    @Override
    public ChannelState send(ChannelElement channel, long serverReplayMonotonicTime) {
        // Content that fails the size check is dropped silently, and the state does not change
        // either way.
        if (PushChannel.isSizeAllowed(channel.getContent()))
            client.spoolPacket(channel.toXml(), serverReplayMonotonicTime);
        return this;
    }

    @Override
    public ChannelState send(MessageStanza messageStanza) {
        String messageExtra = messageStanza.getBody();
        // The body's size decides, and the stanza is spooled with time 0 rather than a replay
        // time.
        if (PushChannel.isSizeAllowed(messageExtra))
            client.spoolPacket(messageStanza.toXml(), 0);
        return this;
    }

    @Override
    public ChannelState registerNativePush(CapptainNativePushToken token) {
        SharedPreferences.Editor editor = client.prefs.edit();
        // The type is stored by ordinal, so reordering the token type enum would change how stored
        // values read back.
        editor.putString("token.value", token.getToken());
        editor.putInt("token.type", token.getType().ordinal());
        // commit writes synchronously, so the token is persisted before this returns; the state
        // itself stays the same.
        editor.commit();
        return this;
    }

    @Override
    public ChannelState onXmppDiscoRetry() {
        client.startXmppDisco();
        return this;
    }

    @Override
    public ChannelState onSignatureChanged() {
        // Re-resolves only when no app id is configured, because a configured id takes precedence
        // over the signature.
        return client.configuredId == null ? resolveState() : this;
    }

    @Override
    public ChannelState onAppIdConfigured(String id) {
        String oldId = this.client.configuredId;
        this.client.configuredId = id;
        // True when the id changes between null and non-null or to a different value; for example,
        // going from "a" to "a" keeps this state, while "a" to null re-resolves.
        boolean credentialsChanged = id == null && oldId != null
                || id != null && !id.equals(oldId);
        return credentialsChanged ? resolveState() : this;
    }

    @Override
    public ChannelState onGetMessagesSuccess() {
        client.manager.closeIfNoActiveChannel();
        // Discovery restarts one second later on the shared handler, not right away.
        PushChannel.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                client.startXmppDisco();
            }
        }, 1000L);
        return this;
    }

    /**
     * Shared transition for both disable kinds; the hard flag alone decides whether queued data is
     * kept.
     */
    final ChannelState disable(boolean hard) {
        new StringBuilder().append(client.packageName).append(" is disabled (hard=").append(hard).append(")");
        if (client.logger != null) {
            client.logger.debug("Application is disabled");
        }

        MarketingManager.getInstance().forgetApp(client.packageName);

        client.cancelXmppDisco();
        client.manager.closeIfNoActiveChannel();

        // Enter soft/hard disabled state.
        ChannelState newState;
        if (hard) {
            // Only a hard disable empties the spool, so a soft-disabled app keeps its queued
            // packets.
            client.spool.clear();
            newState = client.hardDisabledState;
        } else {
            newState = client.softDisabledState;
        }
        return newState;
    }

    final ChannelState resolveState() {
        ChannelState newState;
        // Without network it parks in the disconnected state and does not start discovery or clear
        // appId.
        if (!client.manager.isNetworkAvailable()) {
            newState = client.disconnectedState;
        } else {
            // The subclass hook runs first, then discovery starts and the old appId is cleared, so
            // nothing uses a stale id while resolving.
            onEnter();

            client.startXmppDisco();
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
     * Exponential backoff: the delay starts at 60 s and doubles to 120 s, 240 s, 480 s, 960 s and
     * 1920 s. After that it is capped at 3600 s.
     */
    final ChannelState scheduleRetry() {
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
            // Gives a value in [P/2, P); for a first retry P is 60000 ms, so pushBack falls
            // between 30000 and 59999 ms.
            pushBack = shortenPushBack + PushChannel.random.nextInt((int) shortenPushBack);
        } else {
            // Once at the 60-minute cap, the delay is exactly 3600000 ms with no randomization.
            pushBack = client.lastDiscoId;
        }
        new StringBuilder().append(client.packageName).append(" Retry XMPP Disco in ").append(pushBack / 60000L).append(" minute(s) and ")
                .append(pushBack % 60000L / 1000L).append(" second(s).");

        // retry later using handler
        PushChannel.handler.postDelayed(client.xmppDiscoRetry, pushBack);
        return client.waitingRetryState;
    }
}
