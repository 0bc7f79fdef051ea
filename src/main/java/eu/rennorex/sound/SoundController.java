package eu.rennorex.sound;

import eu.rennorex.sound.player.AbstractSoundPlayer;
import eu.rennorex.sound.player.FinishListener;
import eu.rennorex.sound.player.StateListener;
import eu.rennorex.sound.playlist.Playlist;
import eu.rennorex.sound.playlist.PlaylistBuilder;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Plays sounds in queue's.
 */
public abstract class SoundController<SoundPlayer extends AbstractSoundPlayer<?, ?>, PlayListBuilder extends PlaylistBuilder<?>>
            implements FinishListener {
    /** Sound player for the currently active playback. */
    private SoundPlayer currentPlayer;
    /** Queue for playlists to be played in. */
    private final Queue<SoundPlayer> queue = new LinkedList<SoundPlayer>();
    /** Mute state of the player. When set through the controller,
     * the controller disables audio output of the current sound file. */
    private boolean muted = false;
    /** Volume of the given controller. */
    private float volume = 1.0f;
    /**
     * While paused, startNextPlayer still prepares the next player but does not start it.
     */
    private boolean paused = false;

    /** If true, audio focus has been requested and not yet released. */
    private boolean focusHeld = false;


    /**
     * Creates a new sound player of correct type.
     *
     * @param playlist Playlist to create player from.
     * @return New player instance.
     */
    public abstract SoundPlayer createPlayer(Playlist<?> playlist);

    /**
     * Creates a new playlist builder of correct type.
     *
     * @return New playlist builder instance.
     */
    public abstract PlayListBuilder createPlaylistBuilder();

    /**
     * Gives the playlist builder to build the playlists played by this controller from.
     *
     * @return The controller's playlist builder.
     */
    public PlayListBuilder startPlayback() {
        return createPlaylistBuilder();
    }

    /**
     * {@code FinishListener} callback, which signals when a
     * player has finished its play.
     *
     * <p>
     * The first player in the queue is always the one that is considered
     * the {@code currentPlayer}
     * </p>
     *
     * @param player that has finished.
     */
    @Override
    public final void onFinished(AbstractSoundPlayer<?, ?> player) {
        // Removes the specific player that finished, not just the head of the queue. Focus is
        // dropped before the next player asks for it again.
        synchronized (this) {
            queue.remove(player);
            if (focusHeld) {
                releaseFocus();
            }
            currentPlayer = null;
            // Clearing currentPlayer first makes startNextPlayer take the new head of the queue.
            // With an empty queue nothing plays.
            startNextPlayer();
        }
    }

    /**
     * Plays a given playList when the previous play has finished. No call
     * to finalise playback is needed, it's done implicitly.
     *
     * @param main non-null playList to play.
     * @param listener optional StateListener for the created player, may be null.
     */
    public final void play(Playlist<?> main, StateListener listener)
    {
        // The player is created and wired up outside the lock. Only the enqueue and start are
        // synchronized.
        SoundPlayer player = createPlayer(main);
        player.addFinishListener(this);
        if (listener != null) {
            player.addStateListener(listener);
        }
        synchronized (this) {
            queue.add(player);
            // Playback is started only when the queue was empty before this add. Otherwise the
            // player waits until onFinished reaches it.
            if (queue.size() == 1) {
                startNextPlayer();
            }
        }
    }

    /**
     * Starts the player at the head of the queue unless the controller is paused.
     */
    private synchronized void startNextPlayer() {
        if (currentPlayer == null) {
            currentPlayer = queue.peek();
        }
        if (currentPlayer != null) {
            String.format("play(volume=%f muted=%b)", volume, muted);
            // Volume and mute state are applied before play, so a queued player picks up any
            // changes made while it was waiting.
            currentPlayer.setVolume(volume);

            // If the controller is muted then mute the playback too.
            if (isMuted()) {
                currentPlayer.mute();
            } else {
                currentPlayer.unmute();
            }
            if (!paused) {
                currentPlayer.play();
                if (currentPlayer.isPlayable()) {
                    // Focus is requested only after play and only if the player reports it is
                    // playable.
                    requestFocus();
                }
            }
        }
    }

    /**
     * Pauses the current playback.
     */
    public final synchronized void pause() {
        paused = true;
        if (currentPlayer != null) {
            currentPlayer.pause();
            // Pausing requests focus rather than releasing it, so focus stays held while paused.
            if (currentPlayer.isPlayable()) {
                requestFocus();
            }
        }
    }

    /**
     * Resumes playback from where it was.
     */
    public final synchronized void resume() {
        paused = false;
        if (currentPlayer != null) {
            currentPlayer.resume();
            if (currentPlayer.isPlayable()) {
                requestFocus();
            }
        }
    }

    /**
     * Stops sound playback completely. No pause state is preserved.
     */
    public final synchronized void stop() {
        if (currentPlayer != null) {
            currentPlayer.stop();
            // Only the queue is cleared; currentPlayer stays set and its onFinished may still run.
            // With no current player, the queue is left untouched.
            queue.clear();
            if (currentPlayer.isPlayable()) {
                releaseFocus();
            }
        }
    }

    /**
     * Returns the volume set on the controller.
     *
     * @return Current volume of the controller.
     */
    public final float getVolume() {
        // Read without the lock, unlike the setter.
        return volume;
    }

    /**
     * Sets the current volume.
     *
     * @param volume float defining the volume.
     */
    public final synchronized void setVolume(float volume) {
        this.volume = volume;
        if (currentPlayer != null) {
            currentPlayer.setVolume(volume);
        }
    }

    /**
     * Mutes the controller, overrides the call
     * to any subsequent new sound files.
     */
    public final synchronized void mute() {
        muted = true;
        if (currentPlayer != null) {
            currentPlayer.mute();
        }
    }

    /**
     * Restores the sound state to process and play
     * the current and any futures sound files.
     */
    public final synchronized void unmute() {
        muted = false;
        if (currentPlayer != null) {
            currentPlayer.unmute();
        }
    }

    /**
     * @return Returns true if the controller is muted.
     */
    public final boolean isMuted() {
        return muted;
    }

    /**
     * Sets the {@code SoundController} to require some focus from system.
     */
    public void requestFocus() {
        // Only tracks the flag. AudioFocusSoundController overrides this to also call AudioManager
        // and calls super first, keeping the flag in step.
        focusHeld = true;
    }

    /**
     * Notifies that no request is held. It is safe to release system resources.
     */
    public void releaseFocus() {
        focusHeld = false;
    }
}
