/*
 * Audio-focus controller for one named source. It creates file-backed players and hands out a
 * single lazily built playlist builder. Both builder entry points return that same instance.
 */
package com.lordevia.sound;

import android.content.Context;

import com.lordevia.sound.file.FileSoundPlayer;

import eu.rennorex.sound.AudioFocusSoundController;
import eu.rennorex.sound.player.MediaSoundPlayer;
import eu.rennorex.sound.playlist.PlaylistBuilder;
import eu.rennorex.sound.playlist.SoundItem;

/**
 * Sound controller that plays sound files and lazily provides the playlist builder for a given source.
 */
final public class SoundManager extends AudioFocusSoundController {

    private PlaylistSoundBuilder cachedPlayList;
    private final String sourceName;

    public SoundManager(Context context, int audioFocusGain, String sourceName) {
        super(context, audioFocusGain);
        this.sourceName = sourceName;
    }

    /**
     * Every player created here is a FileSoundPlayer, so items load from the skin directory rather
     * than from assets.
     */
    @Override
    protected final MediaSoundPlayer newPlayer(SoundItem item, Context context, int streamType) {
        return new FileSoundPlayer(item, context, streamType);
    }

    @Override
    public final PlaylistBuilder startPlayback() {
        return this.getOrCreatePlayList();
    }

    @Override
    public final PlaylistBuilder createPlaylistBuilder() {
        return this.getOrCreatePlayList();
    }

    /**
     * Builds the EmptyPrefixSoundBuilder from appContext and the source name on first use, then
     * keeps returning that cached instance.
     */
    private PlaylistSoundBuilder getOrCreatePlayList() {
        if (cachedPlayList == null) {
            cachedPlayList = new EmptyPrefixSoundBuilder(this.appContext, this.sourceName);
        }
        return cachedPlayList;
    }
}
