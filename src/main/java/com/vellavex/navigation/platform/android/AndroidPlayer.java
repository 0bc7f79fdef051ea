/*
 * Plays an audio stream through Android's MediaPlayer behind the javax.microedition.media Player
 * interface. realize copies the whole input stream into a temporary file in the app's files
 * directory and gives its path to MediaPlayer. prefetch prepares it, start requests audio focus
 * and begins playback, and stop, deallocate and close pause, stop or release it. An internal enum
 * tracks the Player state and the MediaPlayer state together, and each lifecycle method switches
 * on it and runs skipped earlier steps itself. Listener events go out on an executor taken from
 * the Dispatcher, not on the calling thread.
 */
package com.vellavex.navigation.platform.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.vellavex.navigation.platform.thread.Dispatcher;
import com.priretia.javax.microedition.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * A player implementation based on android.media.MediaPlayer.
 */
public final class AndroidPlayer implements Player {

    /** Internal player states, mapped onto the Player states in getState(). */
    enum PlayerState {
        /**
         * Each name pairs a Player state with the MediaPlayer state behind it. getState maps them
         * back, so REALIZED_STOPPED still reports REALIZED.
         */
        UNREALIZED_IDLE,
        REALIZED_INITIALIZED,
        PREFETCHED_PREPARED,
        PREFETCHED_PAUSED,
        PREFETCHED_COMPLETED,
        STARTED_STARTED,
        REALIZED_STOPPED,
        CLOSED_END
    }
	
    /**
     * Runs listener callbacks; the constructor creates a separate one for each player from the
     * Dispatcher.
     */
    private Executor executor;
        
    /** android only: need one current file per player or can we re-use them? */
    // TODO Move into final local variable
    File tempFile;
    /**
     * The one MediaPlayer this object drives, created in the constructor and released by close;
     * nothing here creates a new one afterwards.
     */
    final MediaPlayer player;

    /** the embedding Android application context */
    private Context context;
    private AudioManager audioManager;
    
    /**
     * Current lifecycle position; every synchronized lifecycle method switches on it first.
     */
    PlayerState state = PlayerState.UNREALIZED_IDLE;

    /** Listeners may get added from other threads. */
    private List<PlayerListener> listeners = new LinkedList<PlayerListener>();

    /** input stream to read the audiobyte stream from */
    private final InputStream source;

    /**
     * A single volume control is built once and returned by both getControls and getControl.
     */
    private PlayerVolumeControl controls = new PlayerVolumeControl(this);

	/**
	 * One listener object receives completion, prepared and error callbacks. STREAM_MUSIC matches
	 * the stream named in the focus request in start.
	 */
	public AndroidPlayer(InputStream source, Dispatcher executor, Context context) {
		this.executor = executor.createExecutor();
		
		this.context = context;
        this.source = source;

        this.player = new MediaPlayer();

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        AndroidPlayerListener pl = new AndroidPlayerListener(this);
        player.setOnCompletionListener(pl);
        player.setOnPreparedListener(pl);
        player.setOnErrorListener(pl);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /* ================ TOOLKIT-SPECIFIC BEGIN ================ */
    @Override
    public final synchronized void realize()
            throws MediaException{
        Log.debug(Log.AUDIOPLAYER, ">android.realize() " + state);
        // Only UNREALIZED_IDLE continues to the copy below. Every realized, prefetched or started
        // state returns at once, and a closed player throws.
        switch (state) {
            case UNREALIZED_IDLE:
                break;

            case REALIZED_INITIALIZED:
            case REALIZED_STOPPED:
            case PREFETCHED_PAUSED:
            case PREFETCHED_PREPARED:
            case PREFETCHED_COMPLETED:
            case STARTED_STARTED:
                // Is ok.
                return;

            case CLOSED_END:
                throw new IllegalStateException("CLOSED");
        }
        
        /* Copy stream into new temporary file */
        try {
        	// TODO Android: A temp file for each player may be too much
            tempFile = File.createTempFile("audiotmp.", ".mp3", context.getFilesDir());
            Log.debug(Log.AUDIOPLAYER, "   writing temporary audio file '" + tempFile.getAbsolutePath() + "'");

            // createTempFile only reserves a unique name in the files directory, and
            // openFileOutput then writes under that name in the same directory, so the data lands
            // in the reserved file. The loop copies up to 1024 bytes at a time until read returns
            // -1, which consumes the source to its end.
            FileOutputStream fileOut = context.openFileOutput(tempFile.getName(), Context.MODE_WORLD_READABLE);
            byte[] buff = new byte[1024];
            for (int read = source.read(buff); read != -1; read = source.read(buff)) {
                fileOut.write(buff, 0, read);
            }
            fileOut.flush();
            fileOut.close();

            player.setDataSource(tempFile.getAbsolutePath());
            // The state moves on only after setDataSource succeeds, so any exception leaves it at
            // UNREALIZED_IDLE and a later call tries again.
            state = PlayerState.REALIZED_INITIALIZED;
        }
        catch (IllegalArgumentException e) {
            // Runtime exceptions from the copy or MediaPlayer are rethrown wrapped in
            // RuntimeException, while an IOException becomes a MediaException through
            // wrapException.
            throw new RuntimeException(e); // TODO Re-consider
        }
        catch (SecurityException e) {
            throw new RuntimeException(e); // TODO Re-consider
        }
        catch (IllegalStateException e)  {
            throw new RuntimeException(e);
        }
        catch (IOException e) {
			throw wrapException(e);
		}
    }

    @Override
    public final synchronized void prefetch()
            throws MediaException {
        Log.debug(Log.AUDIOPLAYER, ">android.prefetch() " + state);
        switch (state) {
            case UNREALIZED_IDLE:
                // realize runs first and control then falls into the prepare case, so one call
                // takes a fresh player to PREFETCHED_PREPARED.
                realize();
                // No "break"-statement on purpose

            case REALIZED_STOPPED:
            case REALIZED_INITIALIZED:
                try {
                    // prepare blocks until the data source is ready. Coming from REALIZED_STOPPED,
                    // this is the second prepare that MediaPlayer requires after stop.
                    player.prepare();
                    state = PlayerState.PREFETCHED_PREPARED;
                }
                catch (IllegalStateException e) {
                    throw new RuntimeException(e); // TODO Re-consider
                }
                catch (IOException e) {
					throw wrapException(e);
				}
                break;

            case PREFETCHED_PAUSED:
            case PREFETCHED_PREPARED:
            case PREFETCHED_COMPLETED:
            case STARTED_STARTED:
                // Is ok.
                return;

            case CLOSED_END:
                throw new IllegalStateException("CLOSED");
        }
        
    }

    @Override
    public final synchronized void start()
            throws MediaException {
        Log.debug(Log.AUDIOPLAYER, ">android.start() " + state);        
        // Prefetched states go straight to playback. Earlier states are prefetched first, which
        // also realizes an unrealized player. An already started player returns without sending a
        // second event.
        switch (state) {
            case PREFETCHED_PAUSED:
            case PREFETCHED_PREPARED:
            case PREFETCHED_COMPLETED:
                // Is-ok
                break;

            case UNREALIZED_IDLE:
            case REALIZED_STOPPED:
            case REALIZED_INITIALIZED:
                prefetch();
                break;

            case STARTED_STARTED:
                // Is-ok
                return;

            case CLOSED_END:
                throw new IllegalStateException("CLOSED");
        }
        
        // The position in milliseconds is read before playback starts and sent in the event as
        // microseconds; for example, 1500 ms becomes 1,500,000.
        int mediatime = player.getCurrentPosition();
		// Transient focus with ducking lets other audio keep playing at a lower volume; close
		// abandons this focus again.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        player.start();
        state = PlayerState.STARTED_STARTED;
        notifyListeners("started", new Long((long) mediatime * 1000));
    }
    

    @Override
    public final synchronized void deallocate() {
        Log.debug(Log.AUDIOPLAYER, ">android.deallocate() " + state);
        
        // A prefetched or started player is stopped and moved to REALIZED_STOPPED, from which
        // prefetch prepares it again. Unrealized and realized players are left as they are.
        switch (state) {
            case PREFETCHED_PAUSED:
            case PREFETCHED_PREPARED:
            case PREFETCHED_COMPLETED:
            case STARTED_STARTED:
                player.stop();
                state = PlayerState.REALIZED_STOPPED;
                break;
                
            case UNREALIZED_IDLE:
                // We are ok
                break;

            case REALIZED_INITIALIZED:
            case REALIZED_STOPPED:
                // All is as it should be. Is ok
                break;

            case CLOSED_END:
                throw new IllegalStateException("CLOSED");
        }
        
    }

    @Override
    public final synchronized void close() {
        Log.debug(Log.AUDIOPLAYER, ">android.close() " + state);
        
        // close runs from any state, including an already closed one, and does not check the state
        // first.
        player.release();
		audioManager.abandonAudioFocus(null);
        state = PlayerState.CLOSED_END;
        // No temporary file exists if the player was never realized
        if (tempFile != null) {
            tempFile.delete();
        }
    }

    @Override
    public final synchronized int getState() {
        int state;
        // Several internal states collapse into one Player constant. The default branch cannot be
        // reached with the current enum values, but it lets the compiler see that state is always
        // assigned.
        switch (this.state) {
            case UNREALIZED_IDLE:
                state = UNREALIZED;
                break;

            case REALIZED_INITIALIZED:
            case REALIZED_STOPPED:
                state = REALIZED;
                break;

            case PREFETCHED_PAUSED:
            case PREFETCHED_PREPARED:
            case PREFETCHED_COMPLETED:
                state = PREFETCHED;
                break;

            case STARTED_STARTED:
                state = STARTED;
                break;

            case CLOSED_END:
                state = CLOSED;
                break;

            default:
                throw new RuntimeException();
        }
        
        return state;
    }
    
    @Override
    public final synchronized long getMediaTime() {
        // MediaPlayer reports milliseconds and the Player interface uses microseconds, so both
        // time getters multiply by 1000.
        return player.getCurrentPosition() * 1000;
    }

    /**
     * @return The media content duration
     */
    @Override
    public final long getDuration() {
        return player.getDuration() * 1000;
    }

    @Override
    public final synchronized void addPlayerListener(PlayerListener playerListener) {
        // Listener changes lock this player. notifyListeners copies the list before giving it to
        // the executor.
        listeners.add(playerListener);
    }

    @Override
    public final Control[] getControls() {
        return new Control[] { controls };
    }

    @Override
    public final Control getControl(String controlType) {
        // Any type name ending in VolumeControl, such as
        // "javax.microedition.media.control.VolumeControl", gets the single volume control; every
        // other name gets null.
        return controlType.endsWith("VolumeControl") ? controls : null;
    }

    @Override
    public final synchronized void removePlayerListener(PlayerListener playerListener) {
        listeners.remove(playerListener);
    }

    @Override
    public final synchronized void stop() {
        // Only a started player is paused, moving to PREFETCHED_PAUSED, and a later start resumes
        // from the paused position. In any other state stop does nothing.
        if (state == PlayerState.STARTED_STARTED) {
            player.pause();
            state = PlayerState.PREFETCHED_PAUSED;
        }
    }

    @Override
    public final synchronized long setMediaTime(long now) {
        // The microsecond time is cut down to milliseconds; for example, 2,500,999 becomes 2500.
        // The method returns the requested value, not the position MediaPlayer settles on.
        player.seekTo((int) (now / 1000));
        return now;
    }

    @Override
    public final String getContentType() {
        // No content type is reported.
        return null;
    }

    @Override
    public final void setLoopCount(int count) {
        // Only a negative count turns looping on; zero and positive counts leave it off.
        player.setLooping(count < 0);
    }

    /**
     *  @param e the exception to wrap
     *  @return the MediaException 
     */
    private static MediaException wrapException(Exception e) {
    	Log.warn(Log.AUDIOPLAYER, "wrapping exception", e);
    	// initCause returns Throwable, so the cast restores the MediaException type, and the
    	// original exception stays reachable as the cause.
    	return (MediaException) new MediaException("wrapped ").initCause(e);
	}

	/* ================ TOOLKIT-SPECIFIC END ================ */

    final void notifyListeners(final String eventType, final Object ed) {
        // Snapshot the listeners, then notify them on the executor
        final List<PlayerListener> list = new ArrayList<PlayerListener>();
        // Because the list is copied first, listeners added or removed after this call do not
        // change who receives this event.
        list.addAll(listeners);

        // Callbacks run later on the player's executor, so a caller such as start, which holds
        // this player's lock, does not run listener code itself.
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                for (PlayerListener l : list) {
                    l.playerUpdate(AndroidPlayer.this, eventType, ed);
                }
            }
        });
    }
}
