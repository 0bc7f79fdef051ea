package com.fenlerix.inappbilling.http;

import android.os.Bundle;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/* package */ final class PurchasableHandler extends DefaultHandler {

    /**
     * Indicates whether or not the next parsed characters will be the SKU we are looking for.
     */
    private boolean waitingForItem = false;

    /**
     * The list of parsed SKUs.
     */
    private ArrayList<String> skus = new ArrayList<String>();

    /**
     * The resulting bundle of the parse.
     */
    private Bundle result = new Bundle();

    /**
     * Constructs a new handler.
     */
    protected PurchasableHandler() {
        super();
    }

    @Override
    public final void startElement(final String uri, String name,
                                   final String qName, final Attributes atts) {
        if (qName.equalsIgnoreCase("item")) {
            // Only the first attribute is checked, by position; an item with no attributes makes
            // getValue(0) return null, and equals then throws.
            if(atts.getValue(0).equals("3")) {
                waitingForItem = true;
            }
        }
    }

    @Override
    public final void characters(final char[] chars, final int start,
                                 final int length) {
        // Only the first characters chunk after a matching item start is kept; a SAX parser may
        // split text, so a long SKU can be cut short.
        if (waitingForItem) {
            skus.add(new String(chars, start, length));
            // The flag is cleared so that later text, such as whitespace between elements, is not
            // taken as a SKU.
            waitingForItem = false;
        }
    }

    @Override
    public final void endDocument() {
        // The list is stored only here, so a parse that stops early leaves no key in the result.
        result.putStringArrayList("PURCHASABLE_KEY", skus);
    }

    /**
     * Gets the parser result.
     * @return the parsed document, as a bundle
     */
    public final Bundle getResult() {
        return this.result;
    }
}
