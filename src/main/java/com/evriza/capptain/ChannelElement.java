package com.evriza.capptain;

import android.os.Bundle;

import com.evriza.capptain.util.BundleSerializer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One element of the capptain channel (namespace urn:evriza:ermin:0): a packet such as startSession,
 * activity, event or crash, with attributes and a text. An internal element is written without its
 * namespace (as spooled, or inside a message); the spool id is never written.
 */
public class ChannelElement extends XmppExtensionElement {
	static final String NAMESPACE = "urn:evriza:ermin:0";
	private final String name;
	/**
	 * LinkedHashMap keeps attributes in the order they were first set, which is the order toXml
	 * writes them.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private String text;
	private boolean internal;
	private Long spoolId;

	public ChannelElement(String name) {
		this.name = name;
	}

	@Override
	public String getElementName() {
		return name;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	public void setAttribute(String name, String value) {
		// A null value removes the attribute, so toXml leaves it out.
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * setContent, setText, setPayload, setLocation and addExtras all set the same text; the last
	 * call wins.
	 */
	public void setContent(String content) {
		text = content;
	}

	/**
	 * Gives "" where getText gives null.
	 */
	public String getContent() {
		return text == null ? "" : text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setPayload(String payload) {
		text = payload;
	}

	public void setLocation(String location) {
		text = location;
	}

	/** Extras of the packet, as the serialized bundle text; none leaves the text unset. */
	public void addExtras(Bundle extras) {
		if (extras != null) {
			text = BundleSerializer.serialize(extras);
		}
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	public void setSpoolId(Long spoolId) {
		this.spoolId = spoolId;
	}

	public Long getSpoolId() {
		return spoolId;
	}

	@Override
	public String toXml() {
		StringBuilder xml = new StringBuilder("<").append(name);
		// Inside a channel the enclosing element already declares the namespace.
		if (!internal) {
			xml.append(" xmlns=\"").append(NAMESPACE).append('"');
		}
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			xml.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		// Null text gives a self-closing tag; an empty string gives an open and a close tag.
		if (text == null) {
			return xml.append("/>").toString();
		}
		return xml.append('>').append(escape(text)).append("</").append(name).append('>').toString();
	}

	static String escape(String s) {
		// & is replaced first so the entities added after it are not escaped again: "<" becomes
		// "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
