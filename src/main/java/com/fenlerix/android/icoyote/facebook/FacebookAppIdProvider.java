/*
 * Reads the Facebook application id from app settings by casting the application context to
 * ICoyoteNewApplication and its preferences to AppSettings.
 */
package com.fenlerix.android.icoyote.facebook;

import android.content.Context;

import com.fenlerix.android.icoyote.app.AppSettings;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

public final class FacebookAppIdProvider {
    public static synchronized String getAppId(Context context) {
        return ((AppSettings) ((ICoyoteNewApplication) context.getApplicationContext()).getPreferences()).getFacebookAppId();
    }
}
