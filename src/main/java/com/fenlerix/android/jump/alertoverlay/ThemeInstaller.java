/*
 * Installs the bundled default theme. start reads the theme's JSON description from the app assets
 * on a background thread, reports the selection, and queues a download through ThemeDownloader
 * with settings taken from that JSON and the screen density. Progress comes back through a theme
 * state broadcast receiver to onAudioThemeState, which forwards success or failure to the listener
 * given to start. start must run before any state callback, since it sets both the listener and
 * the receiver that the callback uses.
 */
package com.fenlerix.android.jump.alertoverlay;

import android.content.Context;
import android.os.Bundle;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.couchbase.CouchbaseSync;
import com.fenlerix.android.icoyote.broadcast.ThemeStateBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.ThemeStateListener;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader.ThemeDownloadRequest;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader.ThemeState;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class ThemeInstaller implements ThemeStateListener {

    ThemeInstallListener listener;
    ThemeStateBroadcastReceiver themeReceiver;
    private final String themeName;

    public ThemeInstaller(String themeName) {
        this.themeName = themeName;
    }

    /**
     * Joins the asset's lines with no separator and returns null if opening or reading fails. in
     * is set to null after a successful close, so the finally block only closes it after a
     * failure.
     */
    static final String readAssetText(Context context, String filename) {
        BufferedReader in = null;
        String ui = null;
        try {
            InputStream ims = context.getAssets().open(filename);
            in = new BufferedReader(new InputStreamReader(ims));
            StringBuilder json = new StringBuilder();
            String line;
            while((line = in.readLine()) != null) {
                json.append(line);
            }
            in.close();
            in = null;
            ui = json.toString();
        } catch (IOException ex) {
            // null is returned when the asset cannot be read
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException ex2) { }
            }
        }
        return ui;
    }

    /**
     * Parses a theme profile and queues the download of its assets. A malformed document is
     * ignored and nothing is queued. The profile needs display_name, an assets entry for the
     * chosen density bucket, and download_size and extract_size inside that entry.
     */
    public final static void queueThemeDownload(Context context, String json, boolean showProgress) {
        JSONParser parser = new JSONParser();
        try {
            JSONObject profile = (JSONObject) parser.parse(json);
            String themeKey = (String) profile.get("key");
            String version = (String) profile.get("version");
            JSONObject displayName = (JSONObject) profile.get("display_name");
            String displayNameText = (String) displayName.get("fr");

            // Picks the largest bucket whose density floor is reached: 2.625 gives xhdpi, 1.5
            // gives hdpi, and anything below 1.0 gives ldpi.
            float density = context.getResources().getDisplayMetrics().density;
            String densityBucket;
            if (density >= 4.0F) {
                densityBucket = "xxxhdpi";
            } else if (density >= 3.0F) {
                densityBucket = "xxhdpi";
            } else if (density >= 2.0F) {
                densityBucket = "xhdpi";
            } else if (density >= 1.5) {
                densityBucket = "hdpi";
            } else if (density >= 1.0F) {
                densityBucket = "mdpi";
            } else {
                densityBucket = "ldpi";
            }
            JSONObject assets = (JSONObject) profile.get("assets");
            JSONObject assetDesity = (JSONObject) assets.get(densityBucket);
            String url = (String) assetDesity.get("url");
            // Without progress the profile url is prefixed with the sync storage url; with
            // progress it is used as written.
            if (!showProgress) {
                url = CouchbaseSync.getInstance().getStorageUrl() + url;
            }
            Number downloadSize = (Number) assetDesity.get("download_size");
            Number extractSize = (Number) assetDesity.get("extract_size");
            String md5 = (String) assetDesity.get("md5");
            String preferredAudioTheme = (String) profile.get("preferred_audio_theme");

            ThemeDownloader downloader = ThemeDownloader.getInstance(context);

            // The request is forced when the downloader already knows this theme key or when
            // progress is shown.
            boolean enforce = downloader.findByThemeKey(themeKey) != null || showProgress;
            downloader.requestDownload(
                    new ThemeDownloadRequest(url, md5, displayNameText, themeKey,
                            downloadSize.intValue(), extractSize.intValue(), enforce,
                            version, densityBucket, preferredAudioTheme));
        } catch (ParseException ex) {

        }
    }

    /**
     * Only the default theme is handled. Success notifies the listener and unregisters the
     * receiver; either error state reports its name to the listener and leaves the receiver
     * registered.
     */
    @Override
    public final void onAudioThemeState(long downloadId, String themeName, ThemeState state) {
        String.format("onThemeStateChanged #%d key:%s state:%s", downloadId, themeName, state.name());
        if ("default".equals(themeName)) {
            if (state == ThemeState.INSTALLED) {
                listener.onThemeInstalled();
                CustomLocalBroadcastManager.getInstance().unregisterReceiver(themeReceiver);
            }
            else if (state == ThemeState.ERROR_INSTALL || state == ThemeState.ERROR_DOWNLOAD) {
                listener.onThemeError(state.name());
            }
        }
    }

    /**
     * Returns at once: the asset read, receiver registration and download request run on a new
     * thread, so listener callbacks arrive off the calling thread. The receiver is registered
     * before the request is queued, and even when the asset cannot be read.
     */
    public void start(final Context context, final ThemeInstallListener listener) {
        this.listener = listener;
        themeReceiver = new ThemeStateBroadcastReceiver(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = readAssetText(context, "profiles/themes_default.json");
                CustomLocalBroadcastManager.getInstance().registerReceiver(themeReceiver,ThemeStateBroadcastReceiver.getIntentFilter());
                if (json != null) {
                    listener.onThemeSelected("default");
                    try {
                        // queueThemeDownload handles parse errors itself, so this branch never runs
                        if (false) {
                            throw (ParseException) null;
                        }
                        // Passing true uses the asset url as written and always forces the
                        // download.
                        queueThemeDownload(context, json, true);
                    } catch (ParseException ex) {
                        Bundle logData = new Bundle();
                        logData.putString("ui_theme", "profiles/themes_default.json");
                        JumpTrackerProxy.getTracker().trackError(IJumpTracker.ErrorId.JSONParseError, logData);
                    }
                }
            }
        }).start();
    }

}
