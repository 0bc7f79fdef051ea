/*
 * Holds the addressing, error and extension elements that all stanza kinds share, and subclasses
 * serialize them through toXml. StanzaParser fills the package-visible error and extensions fields
 * directly while parsing, and the two append helpers write the common parts.
 */
package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

/**
 * An XMPP stanza: id, sender, recipient, error and extension elements.
 */
public abstract class Stanza {
	private String packetId;
	private String from;
	private String to;
	XmppError error;
	final List<XmppExtensionElement> extensions = new ArrayList<XmppExtensionElement>();

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public XmppError getError() {
		return error;
	}

	/**
	 * Returns the first extension matching both name and namespace, or null; namespace must not be
	 * null, since equals is called on it.
	 */
	public XmppExtensionElement getExtension(String name, String namespace) {
		for (XmppExtensionElement e : extensions) {
			if (e.getElementName().equals(name) && namespace.equals(e.getNamespace())) {
				return e;
			}
		}
		return null;
	}

	/** The stanza's id, from and to attributes. */
	final void appendAddressing(StringBuilder xml) {
		if (packetId != null) {
			xml.append(" id=\"").append(ChannelElement.escape(packetId)).append('"');
		}
		if (to != null) {
			xml.append(" to=\"").append(ChannelElement.escape(to)).append('"');
		}
		if (from != null) {
			xml.append(" from=\"").append(ChannelElement.escape(from)).append('"');
		}
	}

	/**
	 * Extensions are written in the order they were added, and the error, if any, always comes
	 * after them.
	 */
	final void appendExtensions(StringBuilder xml) {
		for (XmppExtensionElement e : extensions) {
			xml.append(e.toXml());
		}
		if (error != null) {
			xml.append(error.toXml());
		}
	}

	public abstract String toXml();
}
