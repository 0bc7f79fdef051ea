package eu.rennorex.sound.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import eu.rennorex.sound.playlist.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a {@link Playlist} with internal thread and handler handling.
 *
 * <p>A SoundPlayer plays a list of objects. It provides :
 * <ul>
 *     <li>pause/resume/stop/replay system</li>
 *     <li>thread safe usage</li>
 *     <li>playing of repeated playlists</li>
 * </ul>
 * <p>
 *     Lifecycle : Player instanciation then {@link #play()} to start the playback. It must be released with {@link #release()} before new instanciation.
 * </p>
 */
public abstract class AbstractSoundPlayer <PlayList extends Playlist<ContentType>, ContentType> implements Runnable {

    /** The playlist to be played */
    PlayList playList;

    /** if -1, loops infinitelly over items of the list */
    private int repeatCount = 0;

    /** delay between two cycles, if repeating */
    private int delayMillis = 0;

    /** repetition counter */
    int playCount = 0;

    /** internal thread on which handler is attached */
    private Looper looper;

    /** the handler in charge of handling player messages */
    protected Handler handler;

    /** thread ready flag */
    private boolean prepared = false;
    /**
     * Set by startPlayback() when play() is called before the player thread has created its
     * handler; run() consumes it once the handler exists.
     */
    private boolean pendingStart = false;

    /**  internal timer for sound repetition */
    private Timer timer;

    private float volume = 1f;
    private boolean mute = false;

    /** player state */
    State state = State.UNDEFINED;

    /** listeners */
    private List<FinishListener> finishListeners = new ArrayList<>();
    private List<StateListener> stateListeners = new CopyOnWriteArrayList<>();


    /********************************************************************************/


    /**
     * Constructor
     *
     * @param playList to be played
     */
    public AbstractSoundPlayer(final PlayList playList) {
        // Assigned before the thread starts so run() and the handler never see a null playlist.
        this.playList = playList;
        // The player owns its own Looper thread; every output call (startOutput, pauseOutput,
        // resumeOutput) runs on it, not on the caller's thread.
        new Thread(this, "PLAYER").start();
    }

    @Override
    public final void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.what carries a State ordinal, so reordering the State enum changes which
                // branch every queued message takes.
                State newState = State.values()[msg.what];
                // State is recorded before the output call, so an item that startOutput ends at
                // once (muted, or failed to start) still advances the playlist.
                state = newState;
                switch (newState) {
                    case PLAY:
                        startOutput(playList.next());
                        break;
                    case PAUSE:
                        pauseOutput();
                        break;
                    case RESUME:
                        resumeOutput(playList.current(), msg.arg1 == 1);
                        break;
                    case STOP:
                        // STOP quits the looper inside release(); the state is still updated and
                        // listeners notified below because handleMessage finishes normally.
                        release();
                        break;
                }
                if (newState != AbstractSoundPlayer.State.UNDEFINED)
                    notifyStateListeners();
                return true;
            }
        });
        // From here on, commands go through the handler instead of being deferred or applied
        // directly.
        synchronized (this) {
            prepared = true;
        }
        // Handles commands issued before the thread was ready: a pending play is replayed, and a
        // stop that already arrived releases at once without entering the loop.
        if (state == State.UNDEFINED) {
            if (pendingStart) {
                pendingStart = false;
                startPlayback(true);
            }
        } else if (state == State.STOP) {
            release();
            return;
        }
        // Blocks until looper.quit() in release(); the thread ends after that.
        Looper.loop();
    }

    /**
     * Starts the playback of the whole playlist
     */
    public final void play() {
        startPlayback(true);
    }

    /**
     * Starts the playback of the whole playlist
     * @param reset goes to 1st item ?
     */
    private synchronized void startPlayback(boolean reset) {
        // reset is false when advancing to the next item within a cycle, true for a fresh start or
        // a repeat cycle.
        if (reset) {
            playList.reset();
        }
        if (prepared)
            handler.sendEmptyMessage(State.PLAY.ordinal());
        else
            pendingStart = true;
    }


    /** Pauses the playback, this can be resumed later */
    public final void pause() {
        // Before the handler is ready, pause is dropped rather than deferred.
        if (prepared)
            handler.sendEmptyMessage(State.PAUSE.ordinal());
    }

    /** resumes the playback paused with {@link #pause()} */
    public final void resume() {
        if (prepared) {
            Message message = new Message();
            message.what = State.RESUME.ordinal();
            // arg1 == 1 is read by the handler as needsReset for resumeOutput.
            message.arg1 = 1;
            handler.sendMessage(message);
        }
    }

    /**  Stops the playback. Cannot be restarted. */
    public final void stop() {
        // Before the thread is ready, stop is applied on the calling thread; run() later sees STOP
        // and releases without looping.
        if (prepared)
            handler.sendEmptyMessage(State.STOP.ordinal());
        else {
            state = State.STOP;
            notifyStateListeners();
            release();
        }
    }

    /**
     * Sets player volume.
     *
     * <p>Volume is relative to current device volume
     * <p>Range : 0.0 to 1.0
     * @param volume volume
     */
    public final void setVolume(float volume) {
        // Clamps to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.
        this.volume = Math.max(0, Math.min(volume, 1.0f));
        applyVolume(getVolume());
    }

    /**
     * Volume values
     *
     * @return 1.0 if max volume, 0 if muted
     */
    public final float getVolume() {
        // Muting keeps the stored volume, so unmute() restores it unchanged.
        return mute ? 0 : volume;
    }

    /**
     * Mute the player
     */
    public final void mute() {
        mute = true;
        applyVolume(getVolume());
    }

    /**
     * Unmutes the player
     */
    public final void unmute() {
        mute = false;
        applyVolume(getVolume());
    }

    /**
     * Is mute ?
     * @return true if mute
     */
    public final boolean isMuted() {
        return mute;
    }

    /**
     * Adds a finish listener
     *
     * @param listener listener
     * @return this instance for chaining
     */
    public final AbstractSoundPlayer addFinishListener(FinishListener listener) {
        finishListeners.add(listener);
        return this;
    }

    /**
     * Adds a state listener
     *
     * @param listener listener
     */
    public final void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Removes a state listener.
     *
     * @param listener listener
     */
    public final void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * releases the player.
     *
     * <p>MediaPlayer resources are freed. If the player is plaing, it is stopped.
     */
    protected synchronized final void release() {
        // Guarded by prepared so a second call does nothing; release() is reached both from STOP
        // handling and from run().
        if (prepared) {
            prepared = false;
            onRelease();
            if (handler != null)
                handler = null;
            if (looper != null) {
                looper.quit();
                looper = null;
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * True if player is playable, ie not muted and the playlist has something to play
     * @return true is playable
     */
    public final boolean isPlayable() {
        return playList.hasItems() && !mute;
    }

    // =================================================================================================================
    // callbacks
    // =================================================================================================================

    /**
     * to be overriden to perform some cleaning operations like deleting temp files ...
     */
    protected void onCleanup() {
    }

    /**
     * called when all resources (like MediaPlayer) attached to the player must be released.
     */
    protected void onRelease() {
    }

    /**
     * called when the volume change has been applied to the current player implementation
     *
     * @param volume volume, 1.0 is max volume
     */
    protected void applyVolume(float volume) {
    }

    // =================================================================================================================
    // abstract methods to be implemented to start, pause, resume play
    // =================================================================================================================

    /**
     * Plays the specified item. Has to be implemented
     *
     * @param item item to be played. If there are more items, call {@link #onItemEnded()} at playback end.
     *             this should not be called if playList has only one item
     *             If an asynchronous process must be called, {@link #onItemEnded()} should be called in its termination callback.
     *             If playlist has finished its cycle, the {@link #onItemEnded()} method does not play the item and the output should release the resources properly.
     */
    protected abstract void startOutput(ContentType item);

    /**
     * Called when the player is paused.
     * <p>
     * should do what necessary to stop properly the current output.
     */
    protected abstract void pauseOutput();

    /**
     * Resumes a paused output with the provided item. It should do what necessary to resume properly the current output.
     * @param item the item to resume
     * @param needsReset if true, the initial state of the output must be restored
     */
    protected abstract void resumeOutput(ContentType item, boolean needsReset);

    // =================================================================================================================

    /**
     * To be called by output at playback end of the playlist item.
     */
    protected final void onItemEnded() {
        // Ignores item ends while paused, stopped or undefined, so a late completion callback does
        // not advance the playlist.
        if (state == State.PLAY || state == State.RESUME) {
            if (!playList.isLast())
                startPlayback(false);
            else if (repeatCount == -1 || (repeatCount > 0 && playCount < repeatCount)) {
                // No repeat cycle is scheduled when timer is null.
                if (timer != null)
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            playCount++;
                            startPlayback(true);
                        }
                    }, delayMillis);
            } else {
                // Finish listeners run before stop(), while state is still PLAY or RESUME.
                if (finishListeners != null) {
                    for (ListIterator<FinishListener> iterator = finishListeners.listIterator(); iterator.hasNext(); )
                        iterator.next().onFinished(this);
                }
                stop();
                // Runs after stop(); with a prepared player the STOP message may still be queued
                // at this point.
                onCleanup();
            }
        }
    }

    // =================================================================================================================

    /**
     * Notifies the registered state listeners
     */
    private void notifyStateListeners() {
        // Listeners are called on whichever thread changed the state.
        if (stateListeners != null) {
            for (ListIterator<StateListener> iterator = stateListeners.listIterator(); iterator.hasNext(); )
                iterator.next().onStateChanged(this, state);
        }
    }

    /**
     * Defines the player states
     */
    public enum State {

        /**
         * State is undefined, ready to receive {@link AbstractSoundPlayer#play()} command
         */
        UNDEFINED,

        /**
         * Playback started
         */
        PLAY,

        /**
         * Playback paused
         */
        PAUSE,

        /**
         * Playback resumed
         */
        RESUME,

        /**
         * Playback stopped
         */
        STOP;

    }
}
