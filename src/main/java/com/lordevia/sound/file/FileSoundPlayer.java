/*
 * Media player whose asset loading is redirected to the current skin directory taken from the
 * application's theme manager.
 */
package com.lordevia.sound.file;

import android.content.Context;
import android.media.MediaPlayer;

import com.fenlerix.android.app.CoyoteApplication;

import eu.rennorex.sound.player.MediaSoundPlayer;
import eu.rennorex.sound.playlist.SoundItem;

import java.io.IOException;

/**
 * MediaSound loading data from a file in the application's file directory
 */
public final class FileSoundPlayer extends MediaSoundPlayer {

    public FileSoundPlayer(SoundItem item, Context context, int streamType) {
        super(item, context, streamType);
    }

    @Override
    protected final void setSourceFromAssets(MediaPlayer player, String fileName) throws IOException {
        // For fileName "beep.mp3" the source is the skin directory followed by "/beep.mp3".
        player.setDataSource(CoyoteApplication.getInstance().getThemeManager().getSkinDir() + "/" + fileName);
    }
}
