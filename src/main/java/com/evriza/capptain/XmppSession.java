/*
 * Connects over TCP, writes the client stream header and requires the server to answer with a
 * stream element. A daemon reader thread then parses incoming stanzas, but it starts only when the
 * first packet listener is added. Each stanza goes to the packet listeners, and messages also go
 * to the message listeners. Connection callbacks hear of connection, an orderly end and failure,
 * and close() tears the link down from either thread.
 */
package com.evriza.capptain;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * An XMPP client stream over TCP: opens the stream as the configured user, sends stanzas, and
 * hands the received ones to its listeners from a reader thread.
 */
public final class XmppSession {
	/** Where and as whom the session connects. */
	public static final class Configuration {
		/**
		 * Host and port address the socket; domain and user fill the to and from attributes of the
		 * stream header.
		 */
		private final String host;
		private final int port;
		private final String domain;
		private final String user;

		public Configuration(String host, int port, String domain, String user) {
			this.host = host;
			this.port = port;
			this.domain = domain;
			this.user = user;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}
	}

	private final Configuration configuration;
	/**
	 * Copy-on-write lists let listeners be added from other threads while the reader thread
	 * iterates them.
	 */
	public final List<PacketListener> packetListeners = new CopyOnWriteArrayList<PacketListener>();
	public final List<PacketListener> messageListeners = new CopyOnWriteArrayList<PacketListener>();
	private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<ConnectionCallbacks>();
	private Socket socket;
	private OutputStream out;
	/**
	 * Volatile because both the reader thread and callers read it.
	 */
	private volatile boolean connected;
	private Thread reader;

	public XmppSession(Configuration configuration) {
		this.configuration = configuration;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public boolean isConnected() {
		return connected;
	}

	public synchronized void connect() throws ConnectionException {
		try {
			socket = new Socket();
			// The reply timeout also bounds the TCP connect.
			socket.connect(new InetSocketAddress(configuration.host, configuration.port), Setup.getReplyTimeout());
			out = socket.getOutputStream();
			write("<?xml version=\"1.0\"?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
					+ " version=\"1.0\" to=\"" + configuration.domain + "\" from=\"" + ChannelElement.escape(configuration.user) + "@"
					+ configuration.domain + "\">");
			final XmlPullParser parser = ParserFactory.get().newPullParser();
			parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			parser.nextTag();
			if (!"stream".equals(parser.getName())) {
				throw new IOException("Not an XMPP stream: " + parser.getName());
			}
			connected = true;
			// read once someone listens: what the server sends before stays in the stream
			reader = new Thread("capptain-xmpp") {
				@Override
				public void run() {
					read(parser);
				}
			};
			reader.setDaemon(true);
		} catch (Exception e) {
			// Any failure, including a reply that is not a stream, closes the socket and surfaces
			// as a ConnectionException whose cause is the original exception.
			close();
			ConnectionException failure = new ConnectionException(null);
			failure.initCause(e);
			throw failure;
		}
		for (ConnectionCallbacks c : callbacks) {
			c.onConnected3();
		}
	}

	void read(XmlPullParser parser) {
		try {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// An end tag at depth 1 is the server closing the stream; start tags at depth 2
				// are stanzas, and an error there is a stream error.
				if (parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == 1) {
					break;
				}
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					if ("error".equals(parser.getName())) {
						throw new IOException("Stream error");
					}
					Stanza stanza = StanzaParser.parse(parser);
					if (stanza == null) {
						continue;
					}
					for (PacketListener l : packetListeners) {
						l.onStanza(stanza);
					}
					if (stanza instanceof MessageStanza) {
						for (PacketListener l : messageListeners) {
							l.onStanza(stanza);
						}
					}
				}
			}
			// Captured before close() clears it, so only an end the session didn't cause is
			// reported; disconnect() clears connected first.
			boolean wasConnected = connected;
			close();
			if (wasConnected) {
				for (ConnectionCallbacks c : callbacks) {
					c.onDisconnected();
				}
			}
		} catch (Exception e) {
			// Socket errors raised after disconnect() also land here, but because connected is
			// already false, nobody is notified.
			boolean wasConnected = connected;
			close();
			if (wasConnected) {
				for (ConnectionCallbacks c : callbacks) {
					c.onConnectionFailed3(e);
				}
			}
		}
	}

	/**
	 * Write failures, including writes after close, come back as a RuntimeException wrapping the
	 * IOException.
	 */
	public void sendPacket(Stanza stanza) {
		try {
			write(stanza.toXml());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Synchronized so two senders never interleave bytes; out is null before connect and after
	 * close.
	 */
	private synchronized void write(String xml) throws IOException {
		if (out == null) {
			throw new IOException("Not connected");
		}
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	public synchronized void addPacketListener(PacketListener listener) {
		packetListeners.add(listener);
		// Only a thread that was never started gets started, so later listeners don't start it
		// again.
		if (reader != null && reader.getState() == Thread.State.NEW) {
			reader.start();
		}
	}

	public void addMessageListener(PacketListener listener) {
		messageListeners.add(listener);
	}

	public void addConnectionCallbacks(ConnectionCallbacks c) {
		callbacks.add(c);
	}

	public void removeConnectionCallbacks(ConnectionCallbacks c) {
		callbacks.remove(c);
	}

	/** Ends the stream and closes the link. */
	public void disconnect() {
		// Sends the closing tag only while connected; a failed write is ignored because the socket
		// is closed next anyway.
		if (connected) {
			connected = false;
			try {
				write("</stream:stream>");
			} catch (IOException e) {
			}
		}
		close();
	}

	private synchronized void close() {
		connected = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		out = null;
	}
}
