/*
 * Installs the bundled default audio theme. install reads the JSON profile from the assets and
 * registers a local receiver for audio theme state broadcasts. It then passes the profile to
 * ActivityLauncher with progress shown, which queues the download. The outcome reaches the
 * listener through onAudioThemeState, which unregisters the receiver on INSTALLED or on either
 * error. A failed asset read reports before any receiver exists, and a parse error unregisters the
 * receiver again.
 */
package com.fenlerix.android.jump.install;

import android.content.Context;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.icoyote.broadcast.AudioThemeStateBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.AudioThemeStateListener;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader.ThemeState;
import com.fenlerix.android.jump.alertoverlay.ActivityLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.simple.parser.ParseException;

/**
 * Installs the embedded "default" audio theme described by the asset
 * profiles/audio_themes_default.json: the audio twin of ThemeInstaller.
 */
public final class AudioThemeInstaller implements AudioThemeStateListener {

    private final String audioThemeDir;
    /**
     * Assigned at the start of install, before the receiver is registered, so onAudioThemeState
     * always finds a listener.
     */
    AudioThemeInstallListener listener;
    AudioThemeStateBroadcastReceiver audioThemeReceiver;

    public AudioThemeInstaller(String audioThemeDir) {
        this.audioThemeDir = audioThemeDir;
    }

    @Override
    public final void onAudioThemeState(long downloadId, String themeKey, ThemeState state) {
        // States of other themes, and non-final states of default, are ignored; the receiver stays
        // registered until a final state arrives.
        if ("default".equals(themeKey)) {
            if (state == ThemeState.INSTALLED) {
                CustomLocalBroadcastManager.getInstance().unregisterReceiver(audioThemeReceiver);
                listener.onInstalled();
            } else if (state == ThemeState.ERROR_INSTALL || state == ThemeState.ERROR_DOWNLOAD) {
                CustomLocalBroadcastManager.getInstance().unregisterReceiver(audioThemeReceiver);
                listener.onInstallFailed(state.name());
            }
        }
    }

    public final void install(final Context context, final AudioThemeInstallListener listener) {
        this.listener = listener;
        String json = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("profiles/audio_themes_default.json")));
            StringBuilder text = new StringBuilder();
            String line;
            // readLine drops the line breaks, so the lines are joined without them; JSON needs
            // none between tokens.
            while ((line = in.readLine()) != null) {
                text.append(line);
            }
            in.close();
            json = text.toString();
        } catch (IOException e) {
            listener.onInstallFailed("profiles/audio_themes_default.json: " + e.getMessage());
            return;
        }
        // Registered before the download is queued, so no state broadcast from that download can
        // come before the receiver listens.
        audioThemeReceiver = new AudioThemeStateBroadcastReceiver(this);
        CustomLocalBroadcastManager.getInstance().registerReceiver(audioThemeReceiver,
                AudioThemeStateBroadcastReceiver.getIntentFilter());
        try {
            // true keeps the asset url as written in the profile and forces the download to start
            // at once, as ActivityLauncher.launch does for a shown progress.
            ActivityLauncher.launch(context, json, true);
        } catch (ParseException e) {
            CustomLocalBroadcastManager.getInstance().unregisterReceiver(audioThemeReceiver);
            listener.onInstallFailed("profiles/audio_themes_default.json: " + e);
        }
    }
}
