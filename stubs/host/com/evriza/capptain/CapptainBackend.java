package com.evriza.capptain;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stands in for the capptain backend the service talks XMPP to: a TCP server on a free port of
 * 127.0.0.1, which the capptain_server setting names (getAddress) (domain prod.example, push service push.prod.example).
 * It opens the stream, confirms epochs and pings, acknowledges channel batches and keeps their
 * packets, keeps registered push tokens, answers message fetches with the messages queued for an
 * application, and can tickle a connected device.
 */
public final class CapptainBackend {
	/** Received channel packets, as "appId name attr=value ... [text]". */
	public final List<String> packets = Collections.synchronizedList(new ArrayList<String>());
	/** Registered push tokens, as "appId deviceId type token". */
	public final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
	/** Every iq received, as "iq child", in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final List<String[]> queued = Collections.synchronizedList(new ArrayList<String[]>());
	private final ServerSocket server;
	private volatile OutputStream client;

	public CapptainBackend() throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("capptain-backend") {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						new Thread("capptain-backend-client") {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					}
				} catch (IOException closed) {
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Queues a push message for an application; the next fetch returns it. */
	public void queueMessage(String appId, String id, Map<String, String> values) {
		StringBuilder xml = new StringBuilder("<message id=\"").append(esc(id)).append("\">");
		for (Map.Entry<String, String> v : values.entrySet()) {
			xml.append("<value name=\"").append(esc(v.getKey())).append("\">").append(esc(v.getValue())).append("</value>");
		}
		queued.add(new String[] {appId, xml.append("</message>").toString()});
	}

	/** Tells the connected device that messages wait for a package. */
	public void tickle(String packageName, String appId) throws IOException {
		send("<message from=\"push.prod.example\"><tickle xmlns=\"urn:evriza:ermin:push:0\" package=\"" + esc(packageName)
				+ "\" appid=\"" + esc(appId) + "\"/></message>");
	}

	private void serve(Socket socket) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser p = factory.newPullParser();
			p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			p.nextTag();
			client = socket.getOutputStream();
			send("<?xml version=\"1.0\"?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
					+ " from=\"prod.example\" id=\"s1\" version=\"1.0\">");
			while (p.next() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() == XmlPullParser.END_TAG && p.getDepth() == 1) {
					break;
				}
				if (p.getEventType() == XmlPullParser.START_TAG && p.getDepth() == 2) {
					if ("iq".equals(p.getName())) {
						iq(p);
					} else {
						skip(p);
					}
				}
			}
			socket.close();
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void iq(XmlPullParser p) throws Exception {
		String id = p.getAttributeValue(null, "id");
		p.nextTag();
		String child = p.getName();
		received.add("iq " + child);
		String from = "prod.example";
		StringBuilder result = new StringBuilder();
		if ("channel".equals(child)) {
			String appId = p.getAttributeValue(null, "appid");
			while (p.nextTag() == XmlPullParser.START_TAG) {
				StringBuilder packet = new StringBuilder(appId).append(' ').append(p.getName());
				for (int i = 0; i < p.getAttributeCount(); i++) {
					packet.append(' ').append(p.getAttributeName(i)).append('=').append(p.getAttributeValue(i));
				}
				String text = p.nextText();
				if (text.length() > 0) {
					packet.append(' ').append(text);
				}
				packets.add(packet.toString());
			}
		} else if ("register".equals(child)) {
			from = "push.prod.example";
			String token = p.getAttributeValue(null, "appid") + " " + p.getAttributeValue(null, "deviceid") + " "
					+ p.getAttributeValue(null, "type") + " ";
			tokens.add(token + p.nextText());
		} else if ("messages".equals(child)) {
			from = "push.prod.example";
			String appId = p.getAttributeValue(null, "package");
			skip(p);
			result.append("<messages xmlns=\"urn:evriza:ermin:push:0\">");
			synchronized (queued) {
				for (String[] m : new ArrayList<String[]>(queued)) {
					if (m[0].equals(appId)) {
						result.append(m[1]);
						queued.remove(m);
					}
				}
			}
			result.append("</messages>");
		} else if (!"epoch".equals(child) && !"ping".equals(child)) {
			skip(p);
			send("<iq type=\"error\" id=\"" + esc(id) + "\" from=\"prod.example\"><error type=\"cancel\"><feature-not-implemented"
					+ " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
			skip(p);
			return;
		} else {
			skip(p);
		}
		skip(p);
		send("<iq type=\"result\" id=\"" + esc(id) + "\" from=\"" + from + "\">" + result + "</iq>");
	}

	/** Moves the parser to the end tag of the current element. */
	private static void skip(XmlPullParser p) throws Exception {
		if (p.getEventType() != XmlPullParser.START_TAG) {
			return;
		}
		int depth = p.getDepth();
		while (p.next() != XmlPullParser.END_TAG || p.getDepth() != depth) {
		}
	}

	private synchronized void send(String xml) throws IOException {
		client.write(xml.getBytes(StandardCharsets.UTF_8));
		client.flush();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** The capptain_server setting (host:port) that points the service here. */
	public String getAddress() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}
}
