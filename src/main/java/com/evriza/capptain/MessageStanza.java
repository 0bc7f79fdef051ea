/*
 * Builds an XMPP message and writes it as XML. The output has the addressing from Stanza and a
 * type attribute unless the type is normal. Optional subject, thread and body children follow with
 * escaped text, then the extensions in the order addExtension or addElement added them.
 */
package com.evriza.capptain;

/**
 * An XMPP message.
 */
public class MessageStanza extends Stanza {
	public enum MessageType {
		normal, chat, groupchat, headline, error;

		/**
		 * A null name maps to normal, the XMPP default type. Any other name must match a constant
		 * exactly, or valueOf throws IllegalArgumentException.
		 */
		public static MessageType fromString(String name) {
			return name == null ? normal : valueOf(name);
		}
	}

	private String subject;
	private String thread;
	private String body;
	private MessageType type = MessageType.normal;

	public MessageStanza(String to) {
		setTo(to);
	}

	public void setId(String id) {
		setPacketId(id);
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public MessageType getType() {
		return type;
	}

	public void addExtension(XmlExtension extension) {
		extensions.add(extension);
	}

	public void addElement(ChannelElement element) {
		extensions.add(element);
	}

	@Override
	public String toXml() {
		StringBuilder xml = new StringBuilder("<message");
		appendAddressing(xml);
		// normal is left out as the default; a missing type attribute read back through
		// fromString(null) gives normal again.
		if (type != MessageType.normal) {
			xml.append(" type=\"").append(type).append('"');
		}
		xml.append('>');
		if (subject != null) {
			xml.append("<subject>").append(ChannelElement.escape(subject)).append("</subject>");
		}
		if (thread != null) {
			xml.append("<thread>").append(ChannelElement.escape(thread)).append("</thread>");
		}
		if (body != null) {
			xml.append("<body>").append(ChannelElement.escape(body)).append("</body>");
		}
		appendExtensions(xml);
		return xml.append("</message>").toString();
	}
}
