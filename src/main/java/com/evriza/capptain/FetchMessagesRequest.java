package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the push service for the messages kept for a package; its result holds them.
 */
final class FetchMessagesRequest extends IqRequest {
	private final String packageName;
	final List<PushMessage> messages = new ArrayList<PushMessage>();

	FetchMessagesRequest(String packageName) {
		this.packageName = packageName;
	}

	List<PushMessage> getMessages() {
		return messages;
	}

	@Override
	String getChildXml() {
		// A result is written with no child.
		if (getType() == IqType.RESULT) {
			return "";
		}
		// String.valueOf writes a null package as "null".
		return "<messages xmlns=\"urn:evriza:ermin:push:0\" package=\"" + ChannelElement.escape(String.valueOf(packageName)) + "\"/>";
	}
}
