package eu.rennorex.sound.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.fenlerix.android.app.CoyoteApplication;

import eu.rennorex.sound.playlist.SoundItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays an Android {@link SoundItem} with the help of a {@link android.media.MediaPlayer}
 */
public class MediaSoundPlayer extends AbstractSoundPlayer {

    /**
     * the Android MediaPlayer
     */
    protected MediaPlayer mediaPlayer;

    /**
     * Source type
     */
    protected boolean fromFile = false;

    /**
     * the path of the file, when playing from a file
     */
    private String filePath;

    /**
     * context needed for Android assets access
     */
    protected Context context;

    /**
     * the stream type to use (voice call, ringtone, etc.)
     */
    private int streamType;

    /**
     *  implements {@link AbstractSoundPlayer} methods
     */

    @Override
    protected final void pauseOutput() {
        // IllegalStateException from a player that was released or never prepared is swallowed so
        // pause never fails.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.pause();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    protected final void startOutput(Object item) {
        // Items are expected to be String paths; anything else throws ClassCastException on the
        // player thread.
        playFile((String) item);
    }

    @Override
    protected final void resumeOutput(Object item, boolean reset) {
        String currentFilePath = (String) item;
        try {
            // Only acts when a player exists and is not already playing; otherwise resume is a
            // no-op.
            if (mediaPlayer != null && !mediaPlayer.isPlaying())
                if (isSoundEnabled()) {
                    if (reset) {
                        mediaPlayer.seekTo(0);
                    }
                    mediaPlayer.start();
                } else {
                    // Any exception from these calls falls through to playFile(), which rebuilds
                    // the player from the current item.
                    mediaPlayer.setDataSource((String) null);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
        } catch (Exception e) {
            // Recovery rebuilds a new MediaPlayer for the same item.
            playFile(currentFilePath);
        }
    }


    /**
     * Creates a media player for the given playList.
     *
     * @param playList   playlist
     * @param context    context for Android assets and audio parameters management
     * @param streamType see the different stream types and usage in {@link android.media.AudioManager} class
     * @see AudioManager#STREAM_VOICE_CALL
     * @see AudioManager#STREAM_RING
     * @see AudioManager#STREAM_NOTIFICATION
     * @see AudioManager#STREAM_ALARM
     * @see AudioManager#STREAM_SYSTEM
     * @see AudioManager#STREAM_MUSIC
     */
    public MediaSoundPlayer(SoundItem playList, Context context, int streamType) {
        super(playList);
        this.context = context;
        // For file sources the path is kept so onCleanup() can delete the file after the playlist
        // finishes.
        fromFile = playList.isFromFile();
        if (fromFile) {
            filePath = playList.next();
            playList.reset();
        }
        this.streamType = streamType;
    }

    /**
     * sets Android stream type
     *
     * @param streamType Android stream type
     */
    public final void setStreamType(int streamType) {
        this.streamType = streamType;
    }


    /**
     * Play the specified Android sound from the {@link #playList} item.
     *
     * <p>
     * It calls {@link #onItemEnded()} when the playback ends or cannot be done.
     * <p>
     * Must be called from a {@link android.os.Looper} thread.
     *
     * @param filePath the playlist's item to play
     */
     private void playFile(String filePath) {
        // Each item gets a fresh MediaPlayer; the previous one is released first.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (isSoundEnabled()) {
            mediaPlayer = new MediaPlayer();
            try {
                if (fromFile) {
                    FileInputStream stream = new FileInputStream(filePath);
                    mediaPlayer.setDataSource(stream.getFD());
                    // The stream is closed after setDataSource has been handed its descriptor.
                    stream.close();
                } else
                    setSourceFromAssets(mediaPlayer, filePath);
                mediaPlayer.setAudioStreamType(streamType);
                mediaPlayer.setVolume(getVolume(), getVolume());
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Error and completion both release the player and advance the playlist,
                        // so a failing item is skipped rather than stopping playback.
                        mp.release();
                        onItemEnded();
                        return true;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        onItemEnded();
                    }
                });
                mediaPlayer.prepare();
                mediaPlayer.start();
                return;
            } catch (Exception e) {
                String.format("playItem(%s) ko", filePath);
            }
        }
        // Reached when sound is disabled or setup failed; the playlist still advances so finish
        // listeners fire.
        onItemEnded();
    }

    /**
     * Sets the {@link MediaPlayer} source from an Android assets
     *
     * @param mediaPlayer the MediaPlayer instance
     * @param source      the source sound
     * @throws IOException
     */
    protected void setSourceFromAssets(MediaPlayer mediaPlayer, String source) throws IOException {
        AssetFileDescriptor afd = context.getAssets().openFd(source);
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
    }


    @Override
    protected final void onCleanup() {
        super.onCleanup();
        if (filePath != null) {
            File file = new File(filePath);
            // Deletes the source file after the final cycle, so a file-based player cannot be
            // replayed.
            file.delete();
        }
    }

    /**
     * Release media player
     */
    @Override
    protected final void onRelease() {
        if (mediaPlayer != null) {
            try {
                // A playing player is stopped first; a paused one is released as it is.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected final void applyVolume(float milliLitre) {
        super.applyVolume(milliLitre);
        if (mediaPlayer != null)
            try {
                mediaPlayer.setVolume(milliLitre, milliLitre);
            } catch (IllegalStateException e) {
            }
    }

    /**
     * Whether sound may be played: not muted in the preferences nor on this player
     * @return true if sound is enabled
     */
    private boolean isSoundEnabled() {
        CoyoteApplication application = (CoyoteApplication)context;
        // Sound plays only if neither the application preference nor this player is muted.
        return !application.getPreferences().getBoolean("sound_mute_state") && !isMuted();
    }

}
