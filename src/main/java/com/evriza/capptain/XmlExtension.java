/*
 * Wraps caller-given XML as an extension. The constructor parses it once to learn the root
 * element's local name and namespace and to check that the root closes, then toXml returns the
 * text unchanged.
 */
package com.evriza.capptain;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A message extension given as XML text; it must be one well-formed element.
 */
public final class XmlExtension extends XmppExtensionElement {
	private final String xml;
	private final String name;
	private final String namespace;

	public XmlExtension(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = ParserFactory.get().newPullParser();
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		name = parser.getName();
		namespace = parser.getNamespace();
		int depth = parser.getDepth();
		// Walks to the root's own end tag; reaching the document end first means the root was
		// never closed, and construction fails.
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unclosed element " + name);
			}
		}
		this.xml = xml;
	}

	@Override
	public String getElementName() {
		return name;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public String toXml() {
		return xml;
	}
}
