/*
 * Audio-focus sound controller that hands out a single PlaylistSoundBuilder, created on first use
 * from the app context and the suffix given at construction. startPlayback and
 * createPlaylistBuilder both return that cached instance, so every caller shares one builder and
 * one suffix.
 */
package com.lordevia.sound;

import android.content.Context;

import eu.rennorex.sound.AudioFocusSoundController;
import eu.rennorex.sound.playlist.PlaylistBuilder;

/**
 * Provides the sound models used by the application
 *
 */
public final class CoyoteSoundProvider extends AudioFocusSoundController {

    private final String suffix;
    private PlaylistSoundBuilder cachedBuilder;

    public CoyoteSoundProvider(final Context context, final int steamType, final String suffix) {
        super(context, steamType);
        this.suffix = suffix;
    }

    private PlaylistSoundBuilder getOrCreateBuilder() {
        if (null == this.cachedBuilder) {
            // appContext is inherited from the superclass, not set here.
            this.cachedBuilder = new PlaylistSoundBuilder(this.appContext, this.suffix);
        }
        return this.cachedBuilder;
    }

    @Override
    public final PlaylistBuilder startPlayback() {
        return this.getOrCreateBuilder();
    }

    @Override
    public final PlaylistBuilder createPlaylistBuilder() {
        return this.getOrCreateBuilder();
    }
}
