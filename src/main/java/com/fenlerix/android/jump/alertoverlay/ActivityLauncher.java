package com.fenlerix.android.jump.alertoverlay;

import android.content.Context;

import com.fenlerix.android.couchbase.CouchbaseSync;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader.ThemeDownloadRequest;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Queues the download of an audio theme described by a theme package document; the audio twin of
 * ThemeInstaller.queueThemeDownload, with one asset instead of one per screen density.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Reads key, version, display_name.fr and assets (url, md5, download_size, extract_size) from
     * the document. Without showProgress the url is relative to the sync storage url.
     */
    public static void launch(Context context, String json, boolean showProgress) throws ParseException {
        // A malformed document throws ParseException to the caller. A missing key or a value of
        // another type shows up as NullPointerException or ClassCastException instead.
        JSONObject profile = (JSONObject) new JSONParser().parse(json);
        String themeKey = (String) profile.get("key");
        String version = (String) profile.get("version");
        String displayNameText = (String) ((JSONObject) profile.get("display_name")).get("fr");
        JSONObject asset = (JSONObject) profile.get("assets");
        String url = (String) asset.get("url");
        // The url is used as given only when progress is shown. Otherwise the storage url is
        // prefixed with no separator added.
        if (!showProgress) {
            url = CouchbaseSync.getInstance().getStorageUrl() + url;
        }
        // Both sizes must be present, since intValue on a missing one throws NullPointerException.
        Number downloadSize = (Number) asset.get("download_size");
        Number extractSize = (Number) asset.get("extract_size");
        String md5 = (String) asset.get("md5");

        AudioThemeDownloader downloader = AudioThemeDownloader.getInstance(context);
        // As for visual themes, a known key or a shown progress starts the download at once.
        boolean enforce = downloader.findByThemeKey(themeKey) != null || showProgress;
        downloader.requestDownload(new ThemeDownloadRequest(url, md5, displayNameText, themeKey,
                downloadSize.intValue(), extractSize.intValue(), enforce, version));
    }
}
