/*
 * Runs the push channel for one application package as a state machine whose current ChannelState
 * receives every event and returns the state that replaces it. Each public method forwards one
 * event: registration, network, connection, acknowledgment or send. Outgoing elements and messages
 * are first written to a per-package SQLite spool. They are then sent at once or, within the burst
 * threshold, batched later by flushPackets. Acknowledgments delete the spooled rows, and an
 * unbound channel suspends itself once the spool is empty and no message fetch is pending.
 */
package com.evriza.capptain;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;

import com.evriza.capptain.android.service.AppContext;
import com.evriza.capptain.android.service.BroadcastNotifier;
import com.evriza.capptain.android.service.DebugLogger;
import com.evriza.capptain.android.service.JidResolver;
import com.evriza.capptain.android.service.RegistrationResult;
import com.evriza.capptain.android.service.ResolveCallback;
import com.evriza.capptain.storage.ErrorListener;
import com.evriza.capptain.storage.RecordIterable;
import com.evriza.capptain.storage.CapptainStorage;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

/**
 * Also acts as the storage ErrorListener for its own spool, which the constructor passes to the
 * storage.
 */
public final class PushChannel implements ErrorListener {

    static final Random random = new Random();

    /**
     * Cancelling a discovery retry removes xmppDiscoRetry from this handler's queue.
     */
    static Handler handler = AppContext.getMainHandler();

    private static ElementProvider stanzaBuilder = new ElementProvider();

    /**
     * Cleared to null when the network is lost while resolving or connecting, and again on
     * connection.
     */
    Long lastDiscoId;
    /**
     * At most one discovery task is held here: startXmppDisco cancels the previous one before
     * creating the next, and cancelXmppDisco nulls it.
     */
    RegistrationTask xmppDiscoTask;

    /**
     * Sequence used for batch ids of the form "appId:batchSeq" and as the pendingBatches key; it
     * advances after each batch and is never reset here.
     */
    private int batchSeq;
    /**
     * Sequence for message ids; it advances only when a message carries a spool id, because the
     * value is also the pendingMessageIds key.
     */
    private int messageSeq;
    /**
     * Set by unbind and cleared by bind and suspend; suspendIfIdle acts only while it is true.
     */
    boolean unbound;
    /**
     * True from fetchMessages until a fetch succeeds; while set, the channel will not suspend and
     * failed fetches schedule retries.
     */
    boolean flushPending;

    /** Connection delay in milliseconds, never negative. */
    private long connectionDelay;

    /** Elapsed realtime of the last packet sent. */
    long lastSendTime;

    /** App id received through onAppIdConfigured. */
    String configuredId;

    /**
     * Set from the registration result when enabling, and reset to null if the manager refuses to
     * bind; it prefixes every stanza id.
     */
    String appId;
    /**
     * Incremented for each token sent. An ack clears the stored token only when its id matches the
     * latest value, so a late ack for an older token does not wipe a newer one.
     */
    int tokenCounter;
    /**
     * Maps each batch sequence number to its ChannelListStanza until the server acknowledges it.
     */
    final Map pendingBatches = new HashMap();
    /**
     * Maps each message sequence number to the spool row id to delete when the message is
     * confirmed sent.
     */
    final Map pendingMessageIds = new HashMap();
    /**
     * Minimum milliseconds between real-time sends. At 0, every packet goes out immediately;
     * setBurstThreshold keeps it non-negative.
     */
    long burstThreshold = 0;

    /**
     * Terminal state reached from hardDisabledState.kill; it overrides only toString, so every
     * event gets NoOpState's handling.
     */
    final ChannelState killedState = new NoOpState() {

        @Override
        public final String toString() {
            return "Killed";
        }

    };

    /**
     * Hard-disabled channels ignore events except kill, which closes the spool, and unbind, which
     * suspends without leaving this state.
     */
    final ChannelState hardDisabledState = new NoOpState() {

        @Override
        public final String toString() {
            return "HardDisabled";
        }

        @Override
        public final ChannelState kill() {
            spool.close();
            return killedState;
        }

        @Override
        public final ChannelState unbind() {
            suspend();
            return this;
        }

    };

    /**
     * Initial state set by the constructor. It waits for an app id and ignores signature changes.
     */
    private final ChannelState uninitState = new AbstractClientState(this) {

        @Override
        public final String toString() {
            return "Uninit";
        }

        @Override
        public final ChannelState onSignatureChanged() {
            return this;
        }

        @Override
        public final ChannelState onAppIdConfigured(String id) {
            // The id is kept in configuredId before resolveState chooses the next state.
            configuredId = id;
            return resolveState();
        }

    };

    /**
     * Leaves only when the network returns, letting resolveState choose the next state.
     */
    final ChannelState disconnectedState = new AbstractClientState(this) {

        @Override
        public final String toString() {
            return "Disconnected";
        }

        @Override
        public final ChannelState onNetworkAvailable() {
            return resolveState();
        }

    };

    /**
     * Waits for xmppDiscoRetry to fire. A newly configured id is stored without a transition and
     * picked up when the retry resolves the state.
     */
    final ChannelState waitingRetryState = new AbstractClientState(this) {

        @Override
        public final String toString() {
            return "WaitingRetry";
        }

        @Override
        public final ChannelState kill() {
            // The posted retry is removed first, so it cannot fire after the channel is killed.
            cancelXmppDiscoRetry();
            return super.kill();
        }

        @Override
        public final ChannelState onAppIdConfigured(String id) {
            configuredId = id;
            return this;
        }

        @Override
        public final ChannelState onSignatureChanged() {
            return this;
        }

        @Override
        public final ChannelState onNetworkUnavailable() {
            cancelXmppDiscoRetry();
            return disconnectedState;
        }

        @Override
        public final ChannelState onXmppDiscoRetry() {
            return resolveState();
        }

        private void cancelXmppDiscoRetry() {
            new StringBuilder().append(packageName).append(".cancelXmppDiscoRetry()");
            PushChannel.handler.removeCallbacks(xmppDiscoRetry);
        }
    };

    /**
     * Discovery is in progress here; entering the state cancels any earlier discovery task.
     */
    final ChannelState resolvingState = new AbstractClientState(this) {

        @Override
        public final String toString() {
            return "Resolving";
        }

        @Override
        public final ChannelState onNetworkUnavailable() {
            cancelXmppDisco();
            lastDiscoId = null;
            return disconnectedState;
        }

        @Override
        public final ChannelState onXmppDiscoFailed() {
            new StringBuilder().append(packageName).append(": XMPP disco failed");
            return scheduleRetry();
        }

        @Override
        public final ChannelState onEnabled(RegistrationResult result) {
            // State is set to Connecting before bindChannel and re-read after it, so any
            // transition made through this channel during that call is kept rather than
            // overwritten.
            appId = result.appId;
            state = connectingState;
            ChannelState newState;
            if (manager.bindChannel(PushChannel.this, result)) {
                notifyAppIdGot();
                newState = state;
            } else {
                // A refused bind leaves no app id behind and takes the disable path instead.
                appId = null;
                newState = onDisabled(false);
            }
            return newState;
        }

        @Override
        public final ChannelState onDisabled(boolean hard) {
            // The new state is stored before the manager is asked to close, so its check sees this
            // channel already disabled.
            state = disable(hard);
            manager.closeIfNoActiveChannel();
            return state;
        }

        @Override
        final void onEnter() {
            cancelXmppDisco();
        }

    };

    final ChannelState connectingState = new AbstractClientState(this) {

        @Override
        public final String toString() {
            return "Connecting";
        }

        @Override
        public final ChannelState onNetworkUnavailable() {
            lastDiscoId = null;
            return disconnectedState;
        }

        @Override
        public final ChannelState onConnectionFailed() {
            return scheduleRetry();
        }

        // On connection, the spooled backlog is flushed and a message fetch is started. A stored
        // native push token is re-sent only when both its value and the type decoded from its
        // stored ordinal are non-null.
        @Override
        public final ChannelState onConnected() {
            lastDiscoId = null;
            flushPackets();
            fetchMessages();
            if (prefs != null) {
                String value = prefs.getString("token.value", null);
                CapptainNativePushToken.Type type = CapptainNativePushToken.fromOrdinal(prefs.getInt("token.type", -1));
                if (value != null && type != null) {
                    tokenCounter++;
                    manager.sendPushToken(appId, new CapptainNativePushToken(value, type), tokenCounter);
                }
            }
            return enabledState;
        }

        @Override
        public final ChannelState bind() {
            // Re-binding rebroadcasts the app id so the client learns it again.
            notifyAppIdGot();
            return this;
        }

    };

    /**
     * Soft-disabled channels suspend on unbind but otherwise keep the default client handling.
     */
    final ChannelState softDisabledState = new AbstractClientState(this) {

        @Override
        public final String toString() {
            return "SoftDisabled";
        }

        @Override
        public final ChannelState unbind() {
            suspend();
            return this;
        }

    };

    final ChannelState enabledState = new AbstractClientState(this) {
        // Fires after the burst delay and routes through the state current at that moment, so only
        // Enabled actually flushes.
        private final DelayedTask flushTask = new DelayedTask() {
            @Override
            public final void run() {
                new StringBuilder().append(packageName).append(" ").append(state).append(".flush()");
                state = state.flush();
            }
        };
        // Retries a failed message fetch, again through whatever state is current when it fires.
        private final DelayedTask retryTask = new DelayedTask() {
            @Override
            public final void run() {
                new StringBuilder().append(packageName).append(" ").append(state).append(".onGetMessageRetry()");
                state = state.onGetMessagesRetry();
            }
        };

        @Override
        public final String toString() {
            return "Enabled";
        }

        private void cancelFlush() {
            new StringBuilder().append(packageName).append(".cancelFlush()");
            if (flushTask.isScheduled()) {
                flushTask.cancel();
            }
        }

        private void cancelRetry() {
            if (retryTask.isScheduled()) {
                retryTask.cancel();
            }
        }

        /** Returns true when the burst threshold allows sending now, otherwise schedules a flush. */
        private boolean sendInRealTime() {
            boolean send = false;
            // Example: threshold 5000 ms and last send 2000 ms ago gives remaining 3000, so a
            // flush is scheduled in 3000 ms and false is returned; with threshold 0, remaining is
            // never positive.
            long remaining = burstThreshold - (SystemClock.elapsedRealtime() - lastSendTime);
            if (remaining <= 0) {
                new StringBuilder().append(packageName).append(" Packet sent in real time");
                send = true;
            } else {
                new StringBuilder().append(packageName).append(" Packets will be flushed in ").append(remaining).append(" ms");
                // An already scheduled flush is not moved, so a stream of sends cannot keep
                // postponing it.
                if (!flushTask.isScheduled()) {
                    scheduler.schedule(flushTask, remaining);
                }
            }
            return send;
        }

        @Override
        public final ChannelState send(ChannelElement presence, long timestamp) {
            // Elements whose XML is 63488 UTF-8 bytes or more are dropped without being spooled.
            if (PushChannel.isSizeAllowed(presence.toXml())) {
                // The spooled XML is produced with the internal flag set, and the flag is cleared
                // again before any real-time send.
                presence.setInternal(true);
                presence.setSpoolId(spoolPacket(presence.toXml(), timestamp));
                presence.setInternal(false);
                // In real time the element goes out alone in a fresh batch with its toffset.
                // Otherwise it waits in the spool for the scheduled flush.
                if (sendInRealTime()) {
                    ChannelListStanza stanza = createBatch();
                    addOffset(presence, timestamp);
                    stanza.getElements().add(presence);
                    dispatch(stanza);
                }
            }
            return this;
        }

        @Override
        public final ChannelState send(MessageStanza message) {
            String spoolable = message.toXml();
            if (PushChannel.isSizeAllowed(spoolable)) {
                // Messages are spooled with timestamp 0. The returned row id travels with the
                // message so onMessageSent can delete it.
                Long id = spoolPacket(spoolable, 0);
                if (sendInRealTime()) {
                    sendWithId(message, id);
                }
            }
            return this;
        }

        @Override
        public final ChannelState sendToDevice(String deviceId, final String payload, final String targetPackageName) {
            // The device id is resolved asynchronously, and the result is applied to whichever
            // state is current when the callback runs.
            JidResolver.resolve(deviceId, new ResolveCallback() {

                @Override
                public final void onResolved(String resolved) {
                    state = state.sendToResolvedDevice(resolved, payload, targetPackageName);
                }

            });
            return this;
        }

        @Override
        public final ChannelState sendToResolvedDevice(String to, String payload, String targetPackageName) {
            // Device messages are not spooled. The payload is wrapped in a deviceMessage element
            // whose packageName defaults to this channel's package, then sent directly if small
            // enough.
            MessageStanza message = new MessageStanza(to);
            ChannelElement device = new ChannelElement("deviceMessage");
            device.setInternal(true);
            if (targetPackageName == null) {
                device.setAttribute("packageName", packageName);
            } else {
                device.setAttribute("packageName", targetPackageName);
            }
            device.setPayload(payload);
            message.addElement(device);
            if (PushChannel.isSizeAllowed(message.toXml())) {
                manager.sendStanza(message);
            }
            return this;
        }

        @Override
        public final ChannelState registerNativePush(CapptainNativePushToken nativePushToken) {
            super.registerNativePush(nativePushToken);
            tokenCounter++;
            // Each token send gets a fresh counter value so its ack can be matched.
            manager.sendPushToken(appId, nativePushToken, tokenCounter);
            return this;
        }

        @Override
        public final ChannelState flush() {
            flushPackets();
            return this;
        }

        @Override
        public final ChannelState unbind() {
            // Any scheduled flush is cancelled. If the channel cannot suspend yet, the spool is
            // flushed at once instead of waiting for the burst delay.
            cancelFlush();
            if (!suspendIfIdle()) {
                flushPackets();
            }
            return state;
        }

        @Override
        public final ChannelState bind() {
            notifyAppIdGot();
            return this;
        }

        @Override
        public final ChannelState onNetworkUnavailable() {
            clearPending();
            return disconnectedState;
        }

        @Override
        public final ChannelState onDisconnected() {
            clearPending();
            // Only an active channel retries after a drop; a suspended one goes to Disconnected.
            return active ? scheduleRetry() : disconnectedState;
        }

        @Override
        public final ChannelState onDisabled(boolean hard) {
            clearPending();
            return disable(hard);
        }

        @Override
        public final ChannelState onBurstThresholdChanged() {
            // Only matters while a flush is waiting. Example: the threshold is lowered to 1000 ms
            // and the last send was 3000 ms ago, so remaining is -2000 and the flush runs now.
            if (flushTask.isScheduled()) {
                flushTask.cancel();
                long remaining = burstThreshold - (SystemClock.elapsedRealtime() - lastSendTime);
                if (remaining >= 0) {
                    new StringBuilder().append(packageName).append(" Packets will be flushed in ").append(remaining).append(" ms");
                    scheduler.schedule(flushTask, remaining);
                } else {
                    flushPackets();
                }
            }
            return this;
        }

        @Override
        public final ChannelState onLogAcknowledged(int id) {
            // Expects an id still present in pendingBatches. Every spooled row carried by that
            // batch is deleted before the idle check.
            ChannelListStanza stanza = (ChannelListStanza) pendingBatches.remove(Integer.valueOf(id));
            for (ChannelElement element : stanza.getElements()) {
                Long spoolId = element.getSpoolId();
                if (spoolId != null) {
                    removeSpooled(spoolId);
                }
            }
            suspendIfIdle();
            return this;
        }

        @Override
        public final ChannelState onTickleReceived() {
            cancelRetry();
            fetchMessages();
            return this;
        }

        @Override
        public final ChannelState onGetMessagesFailed(XmppError error) {
            if (error != null) {
                String condition = error.getCondition();
                // These three conditions are treated as a finished fetch, which clears
                // flushPending and so prevents the retry below.
                if (ErrorCondition.ITEM_NOT_FOUND.toString().equals(condition) ||
                    ErrorCondition.FORBIDDEN.toString().equals(condition) ||
                    ErrorCondition.BAD_REQUEST.toString().equals(condition)) {
                    new StringBuilder().append(packageName)
                        .append(" Application not found, disabled or request invalid, don't retry get messages");
                    onGetMessagesSuccess();
                }
            }
            // Other failures, including a null error, schedule one retry after the configured
            // delay while the fetch is still pending.
            if (flushPending && !retryTask.isScheduled()) {
                scheduler.schedule(retryTask, Setup.getRetryDelay());
            }
            return this;
        }

        @Override
        public final ChannelState onGetMessagesSuccess() {
            // the fetch is done: nothing is pending any more
            flushPending = false;
            cancelRetry();
            suspendIfIdle();
            return this;
        }

        @Override
        public final ChannelState onGetMessagesRetry() {
            fetchMessages();
            return this;
        }

        @Override
        public final ChannelState onMessageSent(int id) {
            // The sequence-to-row mapping stays in pendingMessageIds until clearPending runs.
            removeSpooled((Long) pendingMessageIds.get(id));
            suspendIfIdle();
            return this;
        }

        @Override
        public final ChannelState onNativePushTokenAcked(int id) {
            if (id == tokenCounter) {
                // Clears every preference in this channel's file, including the stored token value
                // and type.
                prefs.edit().clear().commit();
            }
            return this;
        }

        @Override
        final void onEnter() {
            // Enabled always starts with no stale batches, message mappings, flush or retry left
            // over.
            clearPending();
        }

        // Drops only in-memory tracking. Spooled rows stay, so unacknowledged data is sent again
        // by the next flushPackets.
        private void clearPending() {
            cancelFlush();
            new StringBuilder().append(packageName).append(".forgetPendingPackets()");
            pendingBatches.clear();
            pendingMessageIds.clear();
            cancelRetry();
        }

    };

    final Runnable xmppDiscoRetry = new Runnable() {
        @Override
        public final void run() {
            // Ignored while the network is down; the network-available event then drives
            // resolution instead.
            if (manager.isNetworkAvailable()) {
                new StringBuilder().append(packageName).append(" ").append(state).append(".onXMPPDiscoRetry()");
                state = state.onXmppDiscoRetry();
            }
        }
    };

    final ConnectionManager manager;
    final String packageName;
    String signature;
    private ResultHandler callback;
    final CapptainStorage spool;
    /**
     * Holds "token.value" and "token.type" so a token registered before connection can be sent
     * once connected.
     */
    final SharedPreferences prefs;
    final TimeoutScheduler scheduler;
    final DebugLogger logger;
    ChannelState state;
    /**
     * True from construction and bind, false after suspend; a dropped connection is retried only
     * while true.
     */
    boolean active;

    /**
     * Creates the per-package spool database with xml and timestamp columns, described by
     * placeholder values, plus preferences and a scheduler under names derived from the package.
     * The channel starts in Uninit and active.
     */
    public PushChannel(ConnectionManager manager, String packageName, String signature, ResultHandler handler) {
        this.manager = manager;
        this.packageName = packageName;
        this.signature = signature;
        this.callback = handler;
        ContentValues structure = new ContentValues();
        structure.put("xml", "");
        structure.put("timestamp", Long.valueOf(0));
        this.spool = new CapptainStorage(AppContext.getContext(), "capptain.channel." + packageName + ".db", 1, "spool", structure, this);
        this.prefs = AppContext.getContext().getSharedPreferences("capptain.channel." + packageName, 0);
        this.scheduler = new TimeoutScheduler(AppContext.getContext(), "channel:" + this.packageName);
        this.logger = new DebugLogger(packageName + ": ");
        state = uninitState;
        active = true;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final long getConnectionDelay() {
        return this.connectionDelay;
    }

    public final boolean isActive() {
        return this.active;
    }

    static boolean isSizeAllowed(String xml) {
        try {
            // Example: 63487 bytes pass and 63488 fail. Sizes are measured in UTF-8 bytes, so a
            // two-byte character counts as two.
            return ((long) xml.getBytes("UTF-8").length) < 63488;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    Long spoolPacket(String xml, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("xml", xml);
        values.put("timestamp", Long.valueOf(timestamp));
        // Returns the row id from the insert; that id is how later acknowledgments delete the row.
        return spool.insert(values);
    }

    private void sendWithId(MessageStanza message, Long id) {
        // The id is "appId:messageSeq", and an internal appID element carrying the app id is
        // appended before the stanza is dispatched.
        message.setId(appId + ":" + messageSeq);
        if (id != null) {
            pendingMessageIds.put(messageSeq++, id);
        }
        ChannelElement cE = new ChannelElement("appID");
        cE.setText(appId);
        cE.setInternal(true);
        message.addElement(cE);
        dispatch((Stanza) message);
    }

    private void dispatch(Stanza stanza) {
        manager.sendStanza(stanza);
        // Each send restarts the burst window that sendInRealTime measures.
        lastSendTime = SystemClock.elapsedRealtime();
    }

    final ChannelListStanza createBatch() {
        // An empty app id is passed to the stanza as null. The batch is registered in
        // pendingBatches before it is sent, so its ack can find it; for example appId "abc" with
        // batchSeq 3 yields id "abc:3" and leaves 4.
        ChannelListStanza stanza = new ChannelListStanza((appId.length() > 0) ? appId : null);
        stanza.setTo(manager.getServerJid());
        stanza.setType(IqType.SET);
        stanza.setId(appId + ":" + batchSeq);
        pendingBatches.put(batchSeq++, stanza);
        return stanza;
    }

    private void addOffset(ChannelElement element, long timestamp) {
        // Example: timestamp 10500 and connectedSince 10000 give toffset "500"; an element
        // timestamped before the connection gets a negative offset.
        element.setAttribute("toffset", String.valueOf(timestamp - manager.getConnectedSince()));
    }

    final void suspend() {
        // Suspending clears unbound and active, notifies the result handler if one is set, then
        // lets the manager close if no channel remains active.
        unbound = false;
        active = false;
        if (callback != null) {
            callback.handle();
        }
        manager.closeIfNoActiveChannel();
    }

    private void removeSpooled(long id) {
        spool.delete(id);
    }

    final void cancelXmppDisco() {
        if (xmppDiscoTask != null) {
            new StringBuilder().append(packageName).append(".cancelXmppDisco()");
            // Cancels the running discovery with true as the argument and forgets it, so a later
            // startXmppDisco begins fresh.
            xmppDiscoTask.cancel(true);
            xmppDiscoTask = null;
        }
    }

    void startXmppDisco() {
        cancelXmppDisco();
        xmppDiscoTask = new RegistrationTask(this);
        xmppDiscoTask.execute(new Void[0]);
    }

    void onXmppDiscoFailed() {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onXMPPDiscoFailed(...)");
        // Discovery outcomes are routed through the current state so only Resolving reacts to
        // them.
        state = state.onXmppDiscoFailed();
    }

    void onEnabled(RegistrationResult result) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onEnabled(...)");
        state = state.onEnabled(result);
    }

    /** Suspends the channel when it is unbound and has nothing left to send or fetch. */
    private boolean suspendIfIdle() {
        if (unbound) {
            // A scan is opened only to test whether any row exists, and it is closed before
            // deciding.
            RecordIterable records = spool.openScan();
            boolean spoolEmpty = !records.iterator().hasNext();
            records.close();
            // Returns true only when the channel was actually suspended.
            if (spoolEmpty && !flushPending) {
                suspend();
                return true;
            }
        }
        return false;
    }

    private void notifyAppIdGot() {
        // Broadcasts the APPID_GOT action with the app id to this package, then updates the
        // real-time location manager with the same id.
        Intent broadcast = new Intent("com.evriza.capptain.intent.action.APPID_GOT");
        broadcast.putExtra("appId", appId);
        BroadcastNotifier.deliver(broadcast, packageName, false);
        RealTimeLocationManager.getInstance().updateAppId(packageName, appId);
    }

    private void flushPackets() {
        new StringBuilder().append(packageName).append(" Flushing packets now.");
        LinkedList<ChannelElement> pending = new LinkedList<>();
        RecordIterable records = spool.openScan();
        // Spooled messages are sent straight away with their row id. Other rows are parsed back
        // into elements carrying their spool id and a toffset, ready for batching.
        for (ContentValues values : records) {
            Long id = values.getAsLong("id");
            String xml = values.getAsString("xml");
            Long timestamp = values.getAsLong("timestamp");
            try {
                XmlPullParser parser = ParserFactory.get().newPullParser();
                parser.setInput(new StringReader(xml));
                parser.nextTag();

                if ("message".equals(parser.getName())) {
                    sendWithId((MessageStanza) StanzaParser.parse(parser), id);
                    continue;
                }
                ChannelElement element = ElementProvider.parseElement(parser);
                element.setSpoolId(id);
                addOffset(element, timestamp.longValue());
                pending.add(element);
            } catch (Exception e) {
                // A row that fails to parse is deleted so it cannot fail every later flush.
                new StringBuilder().append(packageName).append(" Corrupted spooled XML: ").append(xml);
                removeSpooled(id.longValue());
            }
        }
        records.close();
        while (!pending.isEmpty()) {
            try {
                ChannelListStanza stanza = createBatch();
                long size = stanza.toXml().getBytes("UTF-8").length;
                // Elements fill the batch while the total stays under 65536 bytes. Example: a
                // 300-byte wrapper plus elements of 20000 and 30000 bytes reaches 50300, so both
                // fit in one batch.
                while (!pending.isEmpty()) {
                    ChannelElement element = pending.poll();
                    int elSize = element.toXml().getBytes("UTF-8").length;
                    if (((long) elSize) + size >= 65536) {
                        break;
                    }
                    stanza.getElements().add(element);
                    size += (long) elSize;
                }
                dispatch(stanza);
            } catch (UnsupportedEncodingException e2) {
                throw new RuntimeException(e2);
            }
        }
    }

    private void fetchMessages() {
        // The flag is set before the request so the channel cannot suspend until a fetch succeeds.
        flushPending = true;
        manager.fetchMessages(packageName, appId);
    }

    public final void kill() {
        new StringBuilder().append(packageName).append(" ").append(state).append(".kill()");
        state = state.kill();
    }

    public final void sendPacket(ChannelElement element) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".send(...)");
        // The wall-clock time recorded here is spooled with the element and later turned into its
        // toffset.
        state = state.send(element, System.currentTimeMillis());
    }

    public final void sendMessage(MessageStanza message) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".send(...)");
        state = state.send(message);
    }

    public final void sendToDevice(String deviceId, String payload, String targetPackageName) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".sendToDevice(...)");
        state = state.sendToDevice(deviceId, payload, targetPackageName);
    }

    public final void registerNativePush(CapptainNativePushToken token) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".registerNativePush(...)");
        state = state.registerNativePush(token);
    }

    public final void bind() {
        new StringBuilder().append(packageName).append(" ").append(state).append(".bind()");
        // The channel is reactivated before the state sees bind, so a rebind also reverses an
        // earlier suspend.
        unbound = false;
        active = true;
        state = state.bind();
    }

    public final void unbind() {
        new StringBuilder().append(packageName).append(" ").append(state).append(".unbind()");
        // The flag is set before delegating so suspendIfIdle, called inside the state's unbind,
        // sees the channel as unbound.
        unbound = true;
        state = state.unbind();
    }

    public final void setSignature(String signature) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onSignatureChanged(...)");
        this.signature = signature;
        state = state.onSignatureChanged();
    }

    public final void onAppIdConfigured(String appIdFromApi) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onAppIdConfigured(").append(appIdFromApi).append(")");
        state = state.onAppIdConfigured(appIdFromApi);
    }

    public final void onNetworkAvailable() {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onNetworkAvailable()");
        state = state.onNetworkAvailable();
    }

    public final void onNetworkUnavailable() {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onNetworkUnavailable()");
        state = state.onNetworkUnavailable();
    }

    public final void onConnected() {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onConnected()");
        state = state.onConnected();
    }

    public final void onDisconnected() {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onDisconnected()");
        state = state.onDisconnected();
    }

    public final void onConnectionFailed() {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onConnectionFailed()");
        state = state.onConnectionFailed();
    }

    public final void onDisabled(boolean hard) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".onDisabled(hard=").append(hard).append(")");
        state = state.onDisabled(hard);
    }

    public final void setBurstThreshold(long ms) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".setBurstThreshold(").append(ms).append(")");
        // Negative values become 0 before the state reacts, so -5 is stored as 0, which means send
        // immediately.
        burstThreshold = Math.max(0, ms);
        state = state.onBurstThresholdChanged();
    }

    public final void setConnectionDelay(long ms) {
        new StringBuilder().append(packageName).append(" ").append(state).append(".setConnectionDelay(").append(ms).append(")");
        // The clamped delay is stored first and then the manager is told to recompute its
        // connection delay.
        this.connectionDelay = Math.max(0, ms);
        manager.updateConnectionDelay();
    }

    public final void onLogAcknowledged(int id) {
        new StringBuilder().append(packageName).append(".onLogAcknowledged(").append(id).append(")");
        state = state.onLogAcknowledged(id);
    }

    public final void onTickleReceived() {
        new StringBuilder().append(packageName).append(".onTickleReceived()");
        state = state.onTickleReceived();
    }

    public final void onGetMessagesSuccess() {
        new StringBuilder().append(packageName).append(".onGetMessagesSuccess()");
        state = state.onGetMessagesSuccess();
    }

    public final void onGetMessagesFailed(XmppError error) {
        new StringBuilder().append(packageName).append(".onGetMessagesFailed(...)");
        state = state.onGetMessagesFailed(error);
    }

    public final void onMessageSent(int id) {
        new StringBuilder().append(packageName).append(".onMessageSent(").append(id).append(")");
        state = state.onMessageSent(id);
    }

    public final void onNativePushTokenAcked(int id) {
        new StringBuilder().append(packageName).append(".onNativePushTokenAcked(").append(id).append(")");
        state = state.onNativePushTokenAcked(id);
    }

    @Override
    public final void onError(String operation) {
        new StringBuilder().append(packageName).append(" SQLite error operation='").append(operation).append("'");
    }

    @Override
    protected final void finalize() {
        new StringBuilder("finalize() ").append(this).append(" (p=").append(packageName).append(", s=").append(state).append(")");
    }
}
