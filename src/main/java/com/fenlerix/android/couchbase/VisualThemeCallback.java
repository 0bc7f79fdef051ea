/*
 * Hands a theme document's JSON text to ThemeInstaller.queueThemeDownload with the caller's
 * context and a false flag; PullListener uses it for the visual theme list.
 */
package com.fenlerix.android.couchbase;

import android.content.Context;

import com.fenlerix.android.jump.alertoverlay.ThemeInstaller;

import org.json.simple.parser.ParseException;

final class VisualThemeCallback implements ThemeCallback {
    @Override
    public void apply(Context context, String visualDocumentContent) throws ParseException {
        ThemeInstaller.queueThemeDownload(context, visualDocumentContent, false);
    }
}
