/*
 * Reads the element at the parser through the inherited parseElement and keeps its package and
 * appid attributes in a TickleElement.
 */
package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the push service's tickle element.
 */
final class TickleProvider extends ElementProvider {
	@Override
	XmppExtensionElement parseExtension(XmlPullParser parser) throws XmlPullParserException, IOException {
		ChannelElement e = parseElement(parser);
		return new TickleElement(e.getAttribute("package"), e.getAttribute("appid"));
	}
}
