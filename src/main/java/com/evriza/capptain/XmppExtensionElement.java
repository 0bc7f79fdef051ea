package com.evriza.capptain;

/**
 * An XML element carried inside a stanza, with its name and namespace.
 */
public abstract class XmppExtensionElement {
	public abstract String getElementName();

	public abstract String getNamespace();

	/**
	 * The text put unchanged into the stanza that carries the element.
	 */
	public abstract String toXml();
}
