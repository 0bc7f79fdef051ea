/*
 * Turns one stanza, with the parser on its start tag, into a Stanza and leaves the parser on its
 * end tag. Messages take body, subject and thread. An IQ is built by the first child that has a
 * registered IQ provider; otherwise a bare IqRequest carries the error and the registered
 * extensions. Unknown children are skipped whole.
 */
package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a message or IQ stanza, its extensions through the registered providers; other elements
 * it skips. Returns null for stanzas of other kinds.
 */
public final class StanzaParser {
	private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

	private StanzaParser() {
	}

	public static Stanza parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		String kind = parser.getName();
		String id = parser.getAttributeValue(null, "id");
		String from = parser.getAttributeValue(null, "from");
		String to = parser.getAttributeValue(null, "to");
		String type = parser.getAttributeValue(null, "type");
		Stanza stanza;
		if ("message".equals(kind)) {
			MessageStanza message = new MessageStanza(to);
			message.setType(MessageStanza.MessageType.fromString(type));
			stanza = message;
		} else if ("iq".equals(kind)) {
			// An IQ starts without an object: the provider of its payload child builds it, or one
			// is made at the first error or registered extension.
			stanza = null;
		} else {
			skip(parser);
			return null;
		}
		// Loops until the end tag at the stanza's own depth, for example depth 2 under the stream
		// root, so end tags at depth 3 or below don't stop it; each branch must leave the parser
		// on its child's end tag.
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unclosed " + kind);
			}
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			String namespace = parser.getNamespace();
			if ("error".equals(name)) {
				XmppError error = parseError(parser);
				if (stanza == null) {
					stanza = new IqRequest();
				}
				stanza.error = error;
			} else if (stanza instanceof MessageStanza && "body".equals(name)) {
				((MessageStanza) stanza).setBody(parser.nextText());
			} else if (stanza instanceof MessageStanza && "subject".equals(name)) {
				((MessageStanza) stanza).setSubject(parser.nextText());
			} else if (stanza instanceof MessageStanza && "thread".equals(name)) {
				((MessageStanza) stanza).setThread(parser.nextText());
			} else if (stanza == null && ExtensionRegistry.getInstance().getIqProvider(name, namespace) != null) {
				// This applies only while no object exists yet; a later payload child is tried as
				// an extension instead, or it is skipped.
				stanza = ExtensionRegistry.getInstance().getIqProvider(name, namespace).parseIq(parser);
			} else if (ExtensionRegistry.getInstance().getExtensionProvider(name, namespace) != null) {
				if (stanza == null) {
					stanza = new IqRequest();
				}
				stanza.extensions.add(ExtensionRegistry.getInstance().getExtensionProvider(name, namespace).parseExtension(parser));
			} else {
				skip(parser);
			}
		}
		if (stanza == null) {
			stanza = new IqRequest();
		}
		// A missing type means get; any other value is upper-cased and must name an IqType
		// constant, otherwise valueOf throws IllegalArgumentException.
		if (stanza instanceof IqRequest) {
			((IqRequest) stanza).setType(type == null ? IqType.GET : IqType.valueOf(type.toUpperCase(java.util.Locale.US)));
		}
		stanza.setPacketId(id);
		stanza.setFrom(from);
		stanza.setTo(to);
		return stanza;
	}

	/**
	 * The first child in the stanzas namespace names the condition, registered children become its
	 * extensions, and the rest is skipped; with no condition it falls back to undefined-condition.
	 */
	private static XmppError parseError(XmlPullParser parser) throws XmlPullParserException, IOException {
		XmppError error = null;
		java.util.List<XmppExtensionElement> extensions = new java.util.ArrayList<XmppExtensionElement>();
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				ElementProvider provider = ExtensionRegistry.getInstance().getExtensionProvider(parser.getName(), parser.getNamespace());
				if (STANZAS.equals(parser.getNamespace()) && error == null) {
					error = new XmppError(parser.getName());
					skip(parser);
				} else if (provider != null) {
					extensions.add(provider.parseExtension(parser));
				} else {
					skip(parser);
				}
			}
		}
		if (error == null) {
			error = new XmppError("undefined-condition");
		}
		error.extensions.addAll(extensions);
		return error;
	}

	/**
	 * Consumes everything up to the current element's matching end tag, and throws if the document
	 * ends first.
	 */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unclosed element");
			}
		}
	}
}
