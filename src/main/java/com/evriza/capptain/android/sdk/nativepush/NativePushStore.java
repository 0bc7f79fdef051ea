/*
 * Persists a native push token and sends it through the tracker, deferring the send until an
 * application id is known. A token given to saveToken before setAppId is parked under pending
 * keys, and setAppId replays it. Once the id is set, a token is sent only if the id, token or type
 * differs from the last recorded send, or that send is at least 24 hours old. Each send then
 * replaces the stored record.
 */
package com.evriza.capptain.android.sdk.nativepush;

import android.content.Context;
import android.content.SharedPreferences;

import com.evriza.capptain.CapptainNativePushToken;
import com.evriza.capptain.CapptainNativePushToken.Type;
import com.evriza.capptain.android.sdk.ActivityTracker2;

/**
 * Persists the native push token and sends it through the tracker once the
 * application id is known.
 */
public final class NativePushStore {
    private final ActivityTracker2 tracker;
    private final SharedPreferences prefs;
    private String appId;

    private static NativePushStore instance;

    /**
     * Lazily creates one shared store bound to the application context, so every caller uses the
     * same appId field and preferences file.
     */
    public static NativePushStore getInstance(Context context) {
        if (instance == null)
            instance = new NativePushStore(context.getApplicationContext());
        return instance;
    }

    private NativePushStore(Context context) {
        tracker = ActivityTracker2.getInstance(context);
        prefs = context.getSharedPreferences("capptain.nativepush", Context.MODE_PRIVATE);
    }

    public final void saveToken(CapptainNativePushToken token) {
        if (appId == null) {
            // Application id not yet known: keep the token to send it later
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("newVal", token.getToken());
            editor.putInt("newType", token.getType().ordinal());
            editor.commit();
        } else {
            String savedAppId = prefs.getString("appId", null);
            String savedToken = prefs.getString("val", null);
            // A missing type is read as ordinal -1; the null check below treats an unresolved type
            // as changed.
            Type savedType = CapptainNativePushToken.fromOrdinal(prefs.getInt("type", -1));
            long savedTime = prefs.getLong("sent", 0);
            // With no recorded send, savedTime is 0, so elapsed is the whole current epoch time,
            // far beyond 86,400,000 ms, and the token is sent.
            long elapsed = System.currentTimeMillis() - savedTime;

            // Send again if anything changed or the last sending is at least 24 hours old
            if (savedAppId == null || !savedAppId.equals(appId)
                    || savedToken == null || !savedToken.equals(token.getToken())
                    || savedType == null || !savedType.equals(token.getType()) || elapsed >= 24 * 3600 * 1000) {

                tracker.sendNativePushToken(token);

                SharedPreferences.Editor editor = prefs.edit();
                // Clearing also drops the pending newVal/newType keys, so a later setAppId will
                // not replay the token again.
                editor.clear();
                editor.putString("appId", appId);
                editor.putString("val", token.getToken());
                editor.putInt("type", token.getType().ordinal());
                editor.putLong("sent", System.currentTimeMillis());
                editor.commit();
            }
        }
    }

    public final void setAppId(String appId) {
        this.appId = appId;
        // Example: a token saved before any id is parked, then setAppId("x") replays it and it is
        // sent, because no appId is recorded yet.
        String tok = prefs.getString("newVal", null);
        Type typ = CapptainNativePushToken.fromOrdinal(prefs.getInt("newType", -1));
        if (tok != null && typ != null)
            saveToken(new CapptainNativePushToken(tok, typ));
    }
}
