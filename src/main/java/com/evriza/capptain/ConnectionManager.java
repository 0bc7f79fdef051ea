/*
 * Keeps one XMPP session shared by push channels and drives it through a state machine of inner
 * Builder objects. Every event (network change, channel bind, connect result, timer, server reply)
 * calls one method on the current state and stores the state it returns in state. Session
 * callbacks arrive on the session's threads and are posted to the main-thread handler before they
 * touch state. After connecting, an epoch IQ must be answered before channels are told they are
 * connected. Each IQ to the server arms a 20 s reply timeout, and each answer replaces it with a
 * 15 min keep-alive that sends a ping. Stanzas are routed to channels by packet id ("epoch",
 * "ping", "appId:serial", "token:appId:serial").
 */
package com.evriza.capptain;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import com.evriza.capptain.android.service.AppContext;
import com.evriza.capptain.android.service.DebugLogger;
import com.evriza.capptain.android.service.RegistrationResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Manages the connection shared by all push channels and keeps the connection state
 * (uninit, closed, disconnected, connecting, connected, killed) in sync with the channel states.</p>
 */
public final class ConnectionManager implements ConnectionCallbacks {
	/**
	 * Runs on the session's thread and forwards only message stanzas carrying the appID extension.
	 * They are posted without TOKEN, so disconnectSession does not drop them.
	 */
	final class ChannelUpdateListener implements PacketListener {
		@Override
		public void onStanza(final Stanza s) {
			if(s instanceof MessageStanza && s.getExtension("appID", "urn:evriza:ermin:0") != null) {
				handler.post(new ChannelUpdateTask(s));
			}
		}

		
	}
	
	final class ChannelUpdateTask implements Runnable {
		final Stanza s ;
		
		public ChannelUpdateTask(Stanza s) {
			this.s = s ;
		}
		
		@Override
		public void run() {
			// The packet id has the form appId:serial. For example, "abc:7" calls onMessageSent(7)
			// on the channel bound to abc, and an app id with no bound channel is ignored.
			String[] result = s.getPacketId().split(":");
			PushChannel c = channelsByAppId.get(result[0]);
			if( c != null)
				c.onMessageSent(Integer.parseInt(result[1]));
		}
		
	}
	
	/**
	 * Entered after Uninit.commit or after any disconnect. Binding a channel starts a ConnectTask
	 * when the network flag is set; otherwise the state waits in Disconnected until the network
	 * returns.
	 */
	final class ClosedState extends ResetConnectionState {
		ClosedState() {
			super(ConnectionManager.this);
		}
		
		@Override
		public String toString() {
			return "Closed";
		}
		
		@Override
		public Builder withOption(PushChannel c) {
			if(networkAvailable) {
				connectTask = new ConnectTask(ConnectionManager.this);
				connectTask.execute();
				return connectingState;
			} else
				return disconnectedState ;
		}

	}
	
	/**
	 * Every way out goes through disconnectWith and ends in Closed. The log tag and whether
	 * channels see a disconnect or a failure depend on the event and on epochConfirmed.
	 */
	final class ConnectedState extends ResetConnectionState {
		ConnectedState() {
			super(ConnectionManager.this);
		}
		
		@Override
		public String toString() {
			return "Connected";
		}
		
		@Override
		public Builder reset() {
			return disconnectWith("Closed", false);
		}
		
		@Override
		public Builder flush() {
			// super.flush kills the channels and clears listener first, so the disconnect that
			// follows notifies nobody. The Killed state from super is returned, not Closed.
			Builder b = super.flush();
			disconnectWith("Closed", false);
			return b;
		}
		
		@Override
		public Builder withOption(PushChannel c) {
			// A channel bound before the epoch reply is instead notified by the loop in
			// StanzaHandlerTask that calls onConnected on all channels.
			if(epochConfirmed)
				c.onConnected();
			return this;
		}
		
		@Override
		public Builder stop() {
			return disconnectWith("Disconnected (no network)", false);
		}
		
		@Override
		public Builder resume() {
			return disconnectWith("Lost", true);
		}
		
		@Override
		public Builder clear() {
			return disconnectWith("Disconnected (server timeout)", true);
		}
		
		@Override
		public Builder finish() {
			// Called by the keep-alive timer. Sending to serverJid arms the reply timeout, so an
			// unanswered ping leads to clear() and a disconnect after 20 s.
			IqRequest ping = new PingRequest();
			ping.setTo(serverJid);
			ping.setPacketId("ping");
			sendStanza(ping);
			return this;
		}
		
		private Builder disconnectWith(String tag, boolean wasConnected) {
			cancelReplyTimeout();
			cancelKeepAlive();
			disconnectSession(session);
			if(wasConnected)
				connectionLog.logWarn(tag);
			else
				connectionLog.logInfo(tag);
			// epochConfirmed separates two cases. For a session that completed the epoch
			// handshake, channels and listener get onDisconnected. For one that never did,
			// channels get onConnectionFailed and the listener is not called.
			if(epochConfirmed) {
				for (PushChannel channel : channels)
					channel.onDisconnected();
				if(listener != null)
					listener.onDisconnected();
			} else {
				for (PushChannel channel : channels)
					channel.onConnectionFailed();
			}
			return closedState;
		}
	}
	
	/**
	 * Waits for onConnectResult, where pause handles a failed attempt and close handles a
	 * successful one.
	 */
	final class ConnectingState extends ResetConnectionState {
		ConnectingState() {
			super(ConnectionManager.this);
		}
		
		@Override
		public String toString() {
			return "Connecting";
		}
		
		@Override
		public Builder reset() {
			// Cancels the task and closes any session already stored, then returns to Closed
			// without notifying channels.
			cancelConnect();
			return closedState;
		}
		
		@Override
		public Builder flush() {
			cancelConnect();
			return super.flush();
		}
		
		@Override
		public Builder stop() {
			return reset();
		}
		
		@Override
		public Builder pause() {
			// Reached from onConnectResult with an error; the session was already disconnected
			// there.
			for (PushChannel channelInstruments : channels)
				channelInstruments.onConnectionFailed();
			return closedState;
		}
		
		@Override
		public Builder close() {
			// Cleared so that a disconnect before the server answers the epoch counts as a
			// failure, not a disconnection.
			epochConfirmed = false;
			IqRequest epoch = new EpochRequest();
			epoch.setType(IqType.SET);
			epoch.setTo(serverJid);
			epoch.setPacketId("epoch");
			// This IQ goes to serverJid, so it arms the reply timeout: with no epoch answer within
			// 20 s, clear() runs in Connected.
			sendStanza(epoch);
			// Wall-clock milliseconds, exposed by getConnectedSince.
			connectedSince = System.currentTimeMillis() ;
			try {
				session.addMessageListener(channelUpdateListener);
				session.addPacketListener(stanzaListener);
				session.addConnectionCallbacks(ConnectionManager.this);
				return connectedState;
			} catch (final RuntimeException e) {
				// If listener registration throws, the Connected disconnect path runs at once.
				// Because epochConfirmed is false, channels get onConnectionFailed and the result
				// is Closed.
				return connectedState.resume();
			}
		}
		
		private void cancelConnect() {
			// After cancellation, connectWithRetries stops at its next failed attempt because
			// task.isCancelled() is then true.
			connectTask.cancel(true);
			disconnectSession(session);
		}
	}
	
	/**
	 * Posted from onConnectionFailed3 to move a session-thread failure onto the main thread. In
	 * Connected, resume logs "Lost" as a warning and closes.
	 */
	final class ConnectionFailedTask implements Runnable {
		final Exception e;
		
		public ConnectionFailedTask(Exception e) {
			this.e = e;
		}
		
		@Override
		public void run() {
			new StringBuilder("Connection ").append(state).
				append(".onConnectionLost()");
			state = state.resume();
		}
	}
	
	/**
	 * Only a network-available signal (start) leaves this state, by launching a connect.
	 */
	final class DisconnectedState extends ResetConnectionState {
		DisconnectedState() {
			super(ConnectionManager.this);
		}
		
		@Override
		public String toString() {
			return "Disconnected";
		}
		
		@Override
		public Builder start() {
			connectTask = new ConnectTask(ConnectionManager.this);
			connectTask.execute();
			return connectingState;
		}
	}
	
	/**
	 * Scheduled 15 min after a server reply. finish then sends a ping in Connected.
	 */
	final class KeepAliveTask extends DelayedTask {
		@Override
		public void run() {
			new StringBuilder("Connection ").append(state).
			append(".onKeepAlivedNeeded()");
			state = state.finish();
		}
	}
	
	/**
	 * Final state after flush; it overrides only toString.
	 */
	final class KilledState extends NoOpBuilder {
		@Override
		public String toString() {
			return "Killed";
		}
	}
	
	/**
	 * Runs on the main handler and dispatches by sender. It handles IQ replies from serverJid,
	 * message stanzas from any other sender, and push-service replies to message fetches and token
	 * registrations.
	 */
	final class StanzaHandlerTask implements Runnable {
		final Stanza s;
		
		public StanzaHandlerTask(Stanza s) {
			this.s = s;
		}
		
		@Override
		public void run() {
			if(serverJid.equals(s.getFrom())) {
				if(s instanceof IqRequest) {
					IqRequest iq = (IqRequest) s;
					if (iq.getType() == IqType.RESULT
						|| iq.getType() == IqType.ERROR ) {
						// Only a reply that arrives while the reply timeout is pending starts the
						// keep-alive. A reply after the timeout was cancelled or had fired does
						// not restart it.
						if (cancelReplyTimeout())
							scheduler.schedule(keepAliveTimer, KEEP_ALIVE_DELAY);
						if(iq.getPacketId().equals("epoch")) {
							if(iq.getType() == IqType.RESULT) {
								// From here on, withOption in Connected notifies newly bound
								// channels immediately.
								epochConfirmed = true;
								for (PushChannel channelInstruments : channels)
									channelInstruments.onConnected();
								if(listener != null)
									listener.onConnected();
							} else {
								new ConnectionException(iq.getError());
								new StringBuilder("Connection ").append(state).
									append(".onConnectionLost()");
								// An epoch error disconnects through Connected.resume with the
								// "Lost" tag.
								state = state.resume();
							}
						} else if(!iq.getPacketId().equals("ping"))
							try {
								// Log acknowledgements carry "appId:serial". An id without a colon
								// or with a non-numeric serial throws inside this try and ends in
								// the catch.
								String[] result = s.getPacketId().split(":");
								String appId = result[0];
								int serialId = Integer.parseInt(result[1]);
								if(iq.getType() == IqType.RESULT) {
									PushChannel c = channelsByAppId.get(appId);
									if(c != null)
										c.onLogAcknowledged(serialId);
								} else {
									XmppExtensionElement disabled = s.getError().getExtension("disabled",
											"urn:evriza:ermin:0");
									if (disabled != null) {
										ChannelElement e = (ChannelElement) disabled;
										appId = e.getText();
										// Removing the binding makes later acknowledgements for
										// this app id be ignored; the channel stays in
										// channelsByName.
										PushChannel c = channelsByAppId.remove(appId);
										if (c != null) {
											// Boolean.parseBoolean returns false for a missing
											// attribute or any value other than "true" (case
											// ignored), so only hard="true" marks a hard disable.
											boolean hard = Boolean.parseBoolean(e
													.getAttribute("hard"));
											c.onDisabled(hard);
											closeIfNoActiveChannel();
										}
									} else {
										// Without a disabled element, every bound channel is
										// soft-disabled and all bindings are dropped.
										for (PushChannel channelInstruments : channelsByAppId
												.values()) {
											channelInstruments.onDisabled(false);
											closeIfNoActiveChannel();
										}
										channelsByAppId.clear();
									}
								}
							} catch(RuntimeException e) {
								new StringBuilder("Received unknown IQ result: ").append(s.toXml());
							}
					}
				}
			} else if(s instanceof MessageStanza) {
				MessageStanza m = (MessageStanza) s;
				if (m.getType() != MessageStanza.MessageType.error) {
					final TickleElement tickle = (TickleElement) s.getExtension("tickle",
							"urn:evriza:ermin:push:0");
					// The sender must match the regex push.*prod.example over the whole string for
					// the tickle to be handled. Any other message goes to the deviceMessage
					// branch.
					if (tickle != null && s.getFrom().matches("push.*prod.example")) {
						final String packageName = tickle.getPackageName();
						String appId = tickle.getAppId();
						new StringBuilder("Tickle received (").append(packageName).append(",")
								.append(appId).append(")");
						try {
							PushChannel c = channelsByName.get(packageName);
							final String signature = AppContext
									.getPackageSignature(packageName);
							// Two checks apply: the installed package's signature must equal the
							// one recorded at addChannel, and the channel's app id must equal the
							// tickle's. NameNotFoundException for a package that is not installed,
							// and runtime errors, are swallowed.
							if (c != null && signature.equals(c.getSignature())) {
								String recordedAppId = c.getAppId();
								if (recordedAppId != null) {
									if (recordedAppId.equals(appId))
										c.onTickleReceived();
									else
										new StringBuilder(
												"Tickle discarded, wrong appId (was ").append(
												appId).append(", expected ").append(recordedAppId).append(")");
								}
							}
						} catch (PackageManager.NameNotFoundException e1) {
						} catch (RuntimeException e) {
						}
					} else {
						ChannelElement e = (ChannelElement) s.getExtension("deviceMessage",
								"urn:evriza:ermin:0");
						if (e != null) {
							String packageName = e.getAttribute("packageName");
							// The sender JID is hex-encoded before it is passed to the listener
							// along with the message's packet id.
							String applicationJid = HexEncoder.encode(s.getFrom());
							String encryptedCredential = e.getText();
							if (listener != null)
								listener.onCredentials(packageName, applicationJid,
										encryptedCredential, m.getPacketId());
						} else {
							new StringBuilder("Received other XMPP message=")
									.append(m.toXml());
							if (listener != null)
								listener.onPayload(m);
						}
					}
				}
			} else if(s instanceof FetchMessagesRequest && pushServiceJid.equals(s.getFrom())) {
				FetchMessagesRequest fmr = (FetchMessagesRequest) s;
				// The reply's packet id is the key into channelsByName, so an id with no match is
				// ignored.
				final String packageName = s.getPacketId();
				PushChannel c = channelsByName.get(packageName);
				if (c != null) {
					if(fmr.getType() == IqType.RESULT) {
						final List<PushMessage> pimbs = fmr.getMessages();
						new StringBuilder().append(pimbs.size()).append(
								" push messages fetched for ").append(packageName);
						if (listener != null)
							for (PushMessage message : pimbs)
								listener.onResponse(packageName, message);
						c.onGetMessagesSuccess();
					} else if(fmr.getType() == IqType.ERROR) {
						new StringBuilder("Cannot fetch messages:\n").append(fmr.toXml());
						c.onGetMessagesFailed(fmr.getError());
					}
				}
			} else if(s instanceof IqRequest && pushServiceJid.equals(s.getFrom())) {
				try {
					String[] result = s.getPacketId().split(":");
					// Token acknowledgements carry "token:appId:serial" as built by sendPushToken.
					// For example, "token:abc:3" calls onNativePushTokenAcked(3) on the channel
					// bound to abc. An unbound app id throws and is caught below.
					if(result[0].equals("token")) {
						String appId = result[1];
						if(((IqRequest)s).getType() == IqType.RESULT)
							channelsByAppId.get(appId).onNativePushTokenAcked(Integer.parseInt(result[2]));
					}
				} catch(RuntimeException e) {
					new StringBuilder("Received unknown token result: ").append(s.toXml());
				}
			}
		}
	}
	
	final class StanzaListener implements PacketListener {
		@Override
		public void onStanza(Stanza packet) {
			// Posting with TOKEN lets disconnectSession remove every handler task that has not yet
			// run in one call.
			handler.postAtTime(new StanzaHandlerTask(packet), TOKEN, SystemClock.uptimeMillis());
		}
	}
	
	/**
	 * Initial state; the first updateConnectionDelay moves it to Closed.
	 */
	final class UninitState extends ResetConnectionState {
		UninitState() {
			super(ConnectionManager.this);
		}
		
		@Override
		public String toString() {
			return "Uninit";
		}
		
		@Override
		public Builder commit() {
			return closedState;
		}

	}
	
	/**
	 * Fires 20 s after the oldest unanswered IQ to the server.
	 */
	final class ReplyTimeoutTask extends DelayedTask {
		@Override
		public void run() {
			new StringBuilder("Connection ").append(state).
				append(".onServerReplyTimeout()");
			state = state.clear();
		}
	}
	
	private static final long KEEP_ALIVE_DELAY = 15 * 60 * 1000 ; // 15min
	
	private static final int REPLY_TIMEOUT_DELAY = 20 * 1000 ; // 20s
	
	/**
	 * Main-thread handler set in the static block; every posted task runs there.
	 */
	static Handler handler ;
	
	final DebugLogger connectionLog =
			new DebugLogger("Connection: ");
	
	/**
	 * Marker object shared by postAtTime and removeCallbacksAndMessages.
	 */
	static final Object TOKEN =
			PacketListener.class;

	/**
	 * Connection role.
	 */
	final String host;
	final int port;
	
	boolean epochConfirmed ;
	XmppSession session;
	ConnectTask connectTask;
	
	/** Channel role.*/
	final Map<String, PushChannel> channelsByName = new HashMap<>() ;
	/**
	 * A live view of the values in channelsByName, so channels added or removed by name show up
	 * here with no extra bookkeeping.
	 */
	final Collection<PushChannel> channels = channelsByName.values();
	/**
	 * Holds only channels bound by bindChannel, with at most one channel per app id.
	 */
	final Map<String, PushChannel> channelsByAppId = new HashMap<>();
	
	String pushServiceJid;
	String serverJid;
	RegistrationResult serverInfo;
	
	/**
	 * Stored before the state transition in setNetworkAvailable, so Closed.withOption reads the
	 * current value.
	 */
	boolean networkAvailable;
	/** Minimal connection delay of the channels.*/
	long maxDelay;
	long connectedSince;
	/**
	 * Listener of the connection events.
	 */
	ConnectionCallback listener;
	
	/** Inner class listeners.*/
	private final DelayedTask replyTimeout = new ReplyTimeoutTask();
	final DelayedTask keepAliveTimer = new KeepAliveTask();
	
	final Builder killedState = new KilledState();
	private final Builder uninitState = new UninitState() ;
	final Builder closedState = new ClosedState() ;
	final Builder disconnectedState = new DisconnectedState() ;
	final Builder connectingState = new ConnectingState() ;
	final Builder connectedState = new ConnectedState() ;
	final PacketListener channelUpdateListener = new ChannelUpdateListener() ;
	final PacketListener stanzaListener = new StanzaListener() ;
	
	Builder state;
	
	TimeoutScheduler scheduler;
	
	static {
		// Runs once per class load: it does the global setup, registers providers for the ermin
		// extensions and takes the main handler.
		Setup.init();
		Setup.setReplyTimeout(20000);
	
		final ExtensionRegistry xer = ExtensionRegistry.getInstance();
		final ElementProvider elementProvider = new ElementProvider();
		xer.addExtensionProvider("disabled","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("info","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("location","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("startSession","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("endSession","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("activity","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("idle","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("startJob","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("endJob","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("event","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("error","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("crash","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("install","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("uninstall","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("reach","urn:evriza:ermin:0",elementProvider);
		xer.addExtensionProvider("tickle", "urn:evriza:ermin:push:0", new TickleProvider());
		xer.addIqProvider("messages", "urn:evriza:ermin:push:0", new MessagesProvider());
		xer.addExtensionProvider("deviceMessage","urn:evriza:ermin:0",elementProvider) ;
		xer.addExtensionProvider("packageName","urn:evriza:ermin:0",elementProvider) ;
		handler = AppContext.getMainHandler();
	}
	
	public ConnectionManager(String host, int port, ConnectionCallback listener) {
		this.host = host;
		this.port = port;
		this.listener = listener;
		// No connection is attempted until updateConnectionDelay moves to Closed and a channel is
		// bound.
		state = uninitState ;
		scheduler = new TimeoutScheduler(
				AppContext.getContext(), "connection");
	}
	
	/**
	 * Releases all the resources of this object and kills its channels. The connection cannot be
	 * used afterwards.
	 */
	public void kill() {
		new StringBuilder("Connection ").append(state).append(".kill()");
		// Every state derived from ResetConnectionState kills the channels, clears both maps and
		// drops the listener and scheduler. Connecting also cancels the connect, and Connected
		// also closes the session.
		state = state.flush();
	}
	
	public void updateConnectionDelay() {
		// Minimum over channels that have a package name. With no such channel, the value stays
		// Long.MAX_VALUE.
		maxDelay = Long.MAX_VALUE;
		for (PushChannel c : channels) {
			if(c.getPackageName() != null)
				maxDelay = Math.min(maxDelay, c.getConnectionDelay());
		}
		new StringBuilder("Connection ").append(state).
				append(".onConnectionDelayUpdated() min=").append(maxDelay);
		// Uninit handles commit by moving to Closed.
		state = state.commit();
	}
	
	public PushChannel addChannel(String packageName, String signature,
			ResultHandler resultHandler) {
		PushChannel c = new PushChannel(this, packageName, signature, resultHandler) ;
		// A second channel for the same package name replaces the first in channelsByName, and
		// therefore in channels.
		channelsByName.put(packageName, c) ;
		// setNetworkAvailable only notifies the channels present at that moment, so a channel
		// added while the network is up is told here.
		if (networkAvailable)
			c.onNetworkAvailable();
		return c ;
	}
	
	/*
	 * Getters.
	 */
	
	/**
	 * Returns the host.
	 */
	public String getHost() {
		return host;
	}

	public String getServerJid() {
		return serverJid;
	}

	public long getConnectedSince() {
		return connectedSince;
	}

	public void sendStanza(Stanza packet) {
		// Only IQs to the server stop the keep-alive and arm the reply timeout; push-service and
		// message stanzas do not.
		if(packet instanceof IqRequest && packet.getTo().equals(serverJid)) {
			if(DebugLogger.enabled && packet instanceof ChannelListStanza)
				for (ChannelElement e : ((ChannelListStanza) packet).getElements()) {
					String type = e.getElementName();
					// Logs each element name except info, install and uninstall, adding its name
					// attribute when one is set.
					if(!"info".equals(type) && !"install".equals(type) && !"uninstall".equals(type)) {
						StringBuilder packetInfo = new StringBuilder(
								"Sent: ").append(type);
						String name = e.getAttribute("name");
						if (name != null)
							packetInfo.append(" name='").append(
									name).append("'");
						connectionLog.logVerbose(packetInfo.toString());
					}
				}
			cancelKeepAlive();
			// A pending timeout is kept, so the 20 s run from the oldest unanswered IQ.
			if(!replyTimeout.isScheduled())
				scheduler.schedule(replyTimeout, REPLY_TIMEOUT_DELAY);
		}
		try {
			// Send failures are swallowed here. A dead session is detected through the reply
			// timeout or through onConnectionFailed3.
			session.sendPacket(packet);
		} catch(RuntimeException e) {}
	}
	
	/**
	 * Begins a retrieval of messages gathered by XMPP server.
	 */
	public void fetchMessages(String appId, String packageName) {
		new StringBuilder("Fetching messages for (").append(appId).append(",").append(packageName).append(")");
		IqRequest fetchMessages = new FetchMessagesRequest(packageName);
		// StanzaHandlerTask uses this packet id to match the reply.
		fetchMessages.setPacketId(appId);
		fetchMessages.setTo(pushServiceJid);
		sendStanza(fetchMessages);
	}
	
	/**
	 * Sends a native push token to the push service.
	 * @param token of the mobile device.
	 * @param serialId used in the response id.
	 */
	public void sendPushToken(String appID, CapptainNativePushToken token,
			int serialId) {
		IqRequest registerToPush = new RegisterRequest(appID, host,
				token);

		// Start an IQ request
		registerToPush.setType(IqType.SET);
		// Mark response id
		registerToPush.setPacketId("token:"+appID+":"+serialId);
		// Route to connected PushService
		registerToPush.setTo(pushServiceJid);
		// Send
		sendStanza(registerToPush);
	}
	
	public boolean isNetworkAvailable() {
		return networkAvailable;
	}
	
	public final void closeIfNoActiveChannel() {
		boolean allInactive = true;
		// Channels without a package name are ignored. With no channels at all, allInactive stays
		// true and the state is reset.
		for (PushChannel channelInstruments : channels) {
			String packageName = channelInstruments.getPackageName();
			if (packageName != null
					&& channelInstruments.isActive()) {
				allInactive = false;
				new StringBuilder("At least ").append(packageName).append(
						" is active");
				break;
			}
		}
		if (allInactive) {
			new StringBuilder("Connection ").append(state).
				append(".close()");
			// In Connected this closes the session with the "Closed" tag; in Connecting it cancels
			// the attempt.
			state = state.reset();
		}
	}
	
	/**
	 * Connects the session, waiting 5 seconds between attempts and giving up after 10 attempts,
	 * on cancellation of the task or on an unrecoverable error.
	 */
	static void connectWithRetries(AsyncTask task, XmppSession session) throws ConnectionException {
		// Counts connect calls. After the 10th failure, attempts reaches 11 and the last exception
		// is thrown, so there are at most 10 tries and 9 waits of 5 s.
		int attempts = 1;
		while (!session.isConnected()) {
			try {
				new StringBuilder("New attempt to connect to ").append(session.getConfiguration().getHost())
						.append(":").append(session.getConfiguration().getPort());
				session.connect();
			} catch (ConnectionException e) {
				new StringBuilder("Failed attempt to connect to ").append(session.getConfiguration().getHost())
						.append(":").append(session.getConfiguration().getPort());
				try {
					// Thread.interrupted also clears the flag. Cancellation surfaces as the
					// connect exception, with the interruption as its cause.
					if (task.isCancelled() || Thread.interrupted())
						throw new InterruptedException("Canceled");
					XmppError error = e.getError();
					// A server error with the unrecoverable condition stops retrying at once.
					if (error != null && ErrorCondition.UNRECOVERABLE.toString().equals(error.getCondition()))
						throw e;
					attempts++;
					if (attempts > 10)
						throw e;
					Thread.sleep(5000L);
				} catch (InterruptedException interrupted) {
					// initCause can be set only once, hence the check.
					if (e.getCause() == null)
						e.initCause(interrupted);
					throw e;
				}
			}
		}
	}
	
	/**
	 * Called with the outcome of a connection attempt, the exception is null on success.
	 */
	void onConnectResult(XmppSession session, Exception e) {
		// Stored even on failure, so that disconnectSession and a later cancelConnect act on this
		// session.
		this.session = session;
		if (e != null) {
			new StringBuilder("Connection ").append(state).append(".onConnectionFailed()");
			connectionLog.logError("Failed");
			disconnectSession(session);
			state = state.pause();
		} else {
			new StringBuilder("Connection ").append(state).append(".onConnected()");
			connectionLog.logInfo("Established");
			state = state.close();
		}
	}
	
	/**
	 * Does nothing for a null session. It detaches this manager's callbacks and listeners before
	 * CloseTask closes the session asynchronously, so events from the closing session do not reach
	 * the state machine.
	 */
	private void disconnectSession(XmppSession session) { if (session != null) {
		session.removeConnectionCallbacks(this);
		if (session.packetListeners != null)
			session.packetListeners.remove(stanzaListener);
		if (session.messageListeners != null)
			session.messageListeners.remove(channelUpdateListener);
		// flush pending tasks and perform asynchronous close
		handler.removeCallbacksAndMessages(TOKEN);
		new CloseTask(this).execute(session);
	} }
	
	/**
	 * If present cancel the reply timeout timer task
	 * @return true if removed
	 */
	boolean cancelReplyTimeout() {
		// The result tells StanzaHandlerTask whether a reply was awaited.
		if (replyTimeout.isScheduled()) {
			replyTimeout.unschedule();
			return true;
		}
		return false;
	}
	
	void cancelKeepAlive() {
		if(keepAliveTimer.isScheduled())
			keepAliveTimer.unschedule();
	}
	
	@Override
	protected void finalize() {
		new StringBuilder("finalize() ").append(this).append(" (s=")
				.append(state).append(")");
	}
	
	/**
	 * Binds the channel to the application id of the registration result.
	 * 
	 * @return false if another channel already uses this application id.
	 */
	public boolean bindChannel(PushChannel channel, RegistrationResult result) {
		// Rebinding the same channel to its own app id is allowed and runs withOption again.
		String appId = result.appId;
		PushChannel recordedInstruments = channelsByAppId.get(appId);
		if (recordedInstruments != null && recordedInstruments != channel) {
			new StringBuilder("appId '").append(appId).append(
					"' is already used by '").append(
					recordedInstruments.getPackageName()).append(
					"' disabling channel '").append(channel.getPackageName())
					.append("'");
			return false;
		}
		// Channel activation
		channelsByAppId.put(appId, channel);
		// Overwritten by every successful bind.
		this.serverInfo = result;

		new StringBuilder("Connection ").append(state).append(
				".onXMPPDiscoResult(...)");
		// In Closed this starts connecting or moves to Disconnected; in Connected it notifies the
		// channel once the epoch is confirmed.
		state = state.withOption(channel);
		return true;
	}
	
	@Override
	public void onConnected3() {
		/* Nothing to do */
	}
	
	@Override
	public void onConnectionFailed3(Exception e) {
		// Called on the session's thread, so the state change is deferred to the main handler.
		handler.post(new ConnectionFailedTask(e));
	}
	
	@Override
	public void onDisconnected() {
		/* Nothing to do */
	}
	
	/**
	 * Signals the network state.
	 * @param available
	 */
	public void setNetworkAvailable(boolean available) {
		networkAvailable = available;
		if(available) {
			new StringBuilder("Connection ").append(state).
				append(".onNetworkAvailable()");
			// In Disconnected this launches a connect.
			state = state.start();
			for (final PushChannel channel : channels)
				channel.onNetworkAvailable();
		} else {
			new StringBuilder("Connection ").append(state).
				append(".onNetworkUnavailable()");
			// In Connected this closes the session with an info log; in Connecting it cancels the
			// attempt.
			state = state.stop();
			for (final PushChannel channel : channels)
				channel.onNetworkUnavailable();
		}
	}
	
}
