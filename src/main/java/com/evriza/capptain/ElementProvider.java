/*
 * Turns the XML element under a pull parser into a ChannelElement. Every attribute except xmlns is
 * copied, and all text found inside the element is joined into its text, including text of nested
 * elements. parseExtension only forwards to parseElement.
 */
package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a channel element: its attributes and text.
 */
public class ElementProvider {
	public ElementProvider() {
	}

	XmppExtensionElement parseExtension(XmlPullParser parser) throws XmlPullParserException, IOException {
		return parseElement(parser);
	}

	/** The element at the parser's start tag; the parser is left on its end tag. */
	public static ChannelElement parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		ChannelElement element = new ChannelElement(parser.getName());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (!"xmlns".equals(parser.getAttributeName(i))) {
				element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
		}
		StringBuilder text = null;
		// Depth of the start tag. The loop stops only at the END_TAG with this same depth, so end
		// tags of nested children are passed over.
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				// Text arriving in several events, for example split by nested tags, is
				// concatenated. It stays null when no text occurs, and the element then serializes
				// as an empty tag.
				text = (text == null ? new StringBuilder() : text).append(parser.getText());
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				// Ends the loop with an error when the input runs out before the matching end tag.
				throw new XmlPullParserException("Unclosed element " + element.getElementName());
			}
		}
		if (text != null) {
			element.setText(text.toString());
		}
		return element;
	}
}
