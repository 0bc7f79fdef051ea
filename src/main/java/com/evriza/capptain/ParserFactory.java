/*
 * Hands out pull parsers from one shared XmlPullParserFactory, which is built on the first call to
 * get() and kept afterwards.
 */
package com.evriza.capptain;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Makes namespace-aware pull parsers.
 */
public final class ParserFactory {
	private static ParserFactory instance;
	private final XmlPullParserFactory factory;

	private ParserFactory() throws XmlPullParserException {
		factory = XmlPullParserFactory.newInstance();
		// Namespace awareness makes getName() return local names and getNamespace() return the
		// resolved URI, which the stanza and extension parsing match against.
		factory.setNamespaceAware(true);
	}

	public static synchronized ParserFactory get() throws XmlPullParserException {
		if (instance == null) {
			instance = new ParserFactory();
		}
		return instance;
	}

	public XmlPullParser newPullParser() throws XmlPullParserException {
		return factory.newPullParser();
	}
}
