/*
 * Sound controller that serves one SilentSoundSet, created on first use and returned by both
 * startPlayback and createPlaylistBuilder, so playback gets a fixed spoken text instead of sound
 * files.
 */
package com.lordevia.sound;

import android.content.Context;

import eu.rennorex.sound.SimpleSoundController;
import eu.rennorex.sound.playlist.TextPlaylistBuilder;

public final class SilentSoundProvider extends SimpleSoundController {
    private SilentSoundSet silentSet;

    public SilentSoundProvider(final Context context) {
        super(context);
    }

    @Override
    public final TextPlaylistBuilder startPlayback() {
        return this.getSilentSet();
    }

    @Override
    public final TextPlaylistBuilder createPlaylistBuilder() {
        return this.getSilentSet();
    }

    private SilentSoundSet getSilentSet() {
        if (null == this.silentSet) {
            this.silentSet = new SilentSoundSet();
        }
        return this.silentSet;
    }
}
