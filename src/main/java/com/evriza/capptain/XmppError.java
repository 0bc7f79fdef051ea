/*
 * Models a stanza error as a condition name plus extension elements, and StanzaParser fills the
 * extensions directly. toXml writes the condition as an empty element in the stanzas namespace,
 * then each extension, all inside error.
 */
package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

/**
 * The error of a stanza: its condition and application-specific elements.
 */
public final class XmppError {
	private final String condition;
	final List<XmppExtensionElement> extensions = new ArrayList<XmppExtensionElement>();

	public XmppError(String condition) {
		this.condition = condition;
	}

	public String getCondition() {
		return condition;
	}

	/**
	 * Returns the first extension with this name and namespace, or null; namespace must be
	 * non-null.
	 */
	public XmppExtensionElement getExtension(String name, String namespace) {
		for (XmppExtensionElement e : extensions) {
			if (e.getElementName().equals(name) && namespace.equals(e.getNamespace())) {
				return e;
			}
		}
		return null;
	}

	String toXml() {
		StringBuilder xml = new StringBuilder("<error><").append(condition).append(" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>");
		for (XmppExtensionElement e : extensions) {
			xml.append(e.toXml());
		}
		return xml.append("</error>").toString();
	}
}
