package com.fenlerix.inappbilling.http;

import android.os.Bundle;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses an XML document as an Android bundle.
 */
public final class XmlBundleParser {

    /**
     * Parses an XML document.
     * @param xmlStream the XML as an input stream
     * @return the XML parsed as a bundle
     */
    public static Bundle parse2(InputStream xmlStream) {
        final PurchasableHandler purchasableHandler;
        final SAXParserFactory spf;

        purchasableHandler  = new PurchasableHandler();
        final SAXParser sp;
        try {
            spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            // external entities are never resolved
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sp = spf.newSAXParser();
            sp.parse(xmlStream, purchasableHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This bundle is empty unless the document was read to its end, since only endDocument
        // fills it.
        return purchasableHandler.getResult();
    }
}
