package com.fenlerix.android.tracking;

import android.os.Bundle;

import org.json.simple.parser.ParseException;

/**
 * Utility method to add some ParseException related values into a bundle
 */
public final class ParseExceptionBundles {

    /**
     * Properly add parse error informations from a ParseException into a bundle
     *
     * @param bundle The bundle to update
     * @param e The exception to extract details from
     */
    public static void addParseErrorInfo(Bundle bundle, ParseException e) {
        // Type and position are always added; the message only when present.
        bundle.putInt("error_type", e.getErrorType());
        bundle.putInt("error_position", e.getPosition());
        if(e.getMessage() != null) {
            bundle.putString("error_message", e.getMessage());
        }
    }

}
