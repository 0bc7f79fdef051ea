package com.fenlerix.android.couchbase;

import android.content.Context;

import org.json.simple.parser.ParseException;

/**
 * interface in charge of interpreting the content of a theme package document.
 *
 */
interface ThemeCallback {
    /**
     * apply the content of a theme package file received through couchbase lite.
     * @param context context to use for theme installation
     * @param visualDocumentContent content of the theme document
     * @throws ParseException in case of issue during parsing of the packages 
     */
    void apply(Context context, String visualDocumentContent) throws ParseException;
}
