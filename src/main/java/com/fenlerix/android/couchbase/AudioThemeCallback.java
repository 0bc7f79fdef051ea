/*
 * Hands an audio theme document's JSON text to ActivityLauncher.launch with the caller's context
 * and a false flag.
 */
package com.fenlerix.android.couchbase;

import android.content.Context;

import com.fenlerix.android.jump.alertoverlay.ActivityLauncher;

import org.json.simple.parser.ParseException;

final class AudioThemeCallback implements ThemeCallback {

    @Override
    public void apply(Context context, String visualDocumentContent) throws ParseException {
        ActivityLauncher.launch(context, visualDocumentContent, false);
    }
}
