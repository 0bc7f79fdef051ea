/*
 * Reads a push messages result from a parser positioned on its start tag into a
 * FetchMessagesRequest. Each message start tag opens a new PushMessage with its id. Each later
 * value tag stores its text under its name attribute in the latest message. Parsing stops at the
 * end tag at the starting depth.
 */
package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the push service's messages result: message elements with an id, holding value elements
 * with a name.
 */
final class MessagesProvider {
	FetchMessagesRequest parseIq(XmlPullParser parser) throws XmlPullParserException, IOException {
		FetchMessagesRequest iq = new FetchMessagesRequest(parser.getAttributeValue(null, "package"));
		int depth = parser.getDepth();
		PushMessage message = null;
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if ("message".equals(parser.getName())) {
					message = new PushMessage(parser.getAttributeValue(null, "id"));
					iq.messages.add(message);
				} else if ("value".equals(parser.getName()) && message != null) {
					String name = parser.getAttributeValue(null, "name");
					// nextText leaves the parser on the value's end tag, so the loop carries on
					// after it.
					message.getValues().put(name, parser.nextText());
				}
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unclosed messages");
			}
		}
		return iq;
	}
}
