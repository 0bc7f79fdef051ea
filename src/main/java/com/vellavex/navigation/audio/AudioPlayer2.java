/*
 * Plays one clip at a time through a MIDP Player, applying the stored volume and mute, and reports
 * start and end to a single listener through an executor. playAudio2 closes any previous player,
 * opens the source stream, realizes and starts a new Player and records start time and expected
 * duration. The Player's events return through PlayerEventForwarder to onPlayerUpdate, which
 * closes the player and queues the end callback. isPlaying estimates from elapsed wall-clock time
 * whether a clip is still running. Most public methods are synchronized on this object, and
 * playback stays off until markSetupComplete is called.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.audio.PlayerFactory;
import com.vellavex.navigation.platform.thread.ControlledExecutor;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.priretia.javax.microedition.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class AudioPlayer2 implements Component {
	private PlayerFactory mediaManager;
	private int volume;
	private Player player;
	private AudioListener listener;
	private boolean muted;
	/**
	 * Source now playing; a repeated request for the same source is ignored while this is set.
	 */
	private AudioSource currentAudio;
	private ControlledExecutor executor;

	/**
	 * Wall-clock start in ms, or -1 when nothing counts as playing; isPlaying answers from this
	 * field.
	 */
	private long playStartTime;
	/**
	 * Expected clip length, or -1 while unknown; filled from the source, the Player or the
	 * end-of-media event.
	 */
	private long durationMs;
	/**
	 * Gate for playAudio2, reset to false on every startup and set only by markSetupComplete.
	 */
	private boolean setupComplete;
	
	public AudioPlayer2() {
		player = null;
		volume = 100;
		// -1 marks both "not playing" and "duration unknown".
		playStartTime = -1;
		durationMs = -1;
	}


	/** {@inheritDoc}. */
	@Override
	public final void startup(IocContainer context) {
		mediaManager = Platform.getApi(PlayerFactory.class);
		setupComplete = false;
		
		// Start and end callbacks run through this executor rather than inside the synchronized
		// player methods.
		executor = Platform.getApi(Dispatcher.class).createExecutor();
	}

	/** {@inheritDoc}. */
	@Override
	public final void shutdown() {
		
	}
	
	public final synchronized void markSetupComplete() {
		this.setupComplete = true;
	}
	
	/**
	 * Stored for later players and applied at once to the current one, if any.
	 */
	public final synchronized void setMute(boolean muted) {
		if (Log.debugEnabled(Log.AUDIOPLAYER)) {
			Log.debug(Log.AUDIOPLAYER, "AudioPlayer.setMute(" + muted + ")");
		}
		this.muted = muted;
		
		if (player != null) {
			applyMute(player);
		}
	}
	
	/**
	 * The level goes to VolumeControl.setLevel unchanged, which clamps it to 0-100.
	 */
	public final synchronized void setVolume(int v) {
		if (Log.debugEnabled(Log.AUDIOPLAYER)) {
			Log.debug(Log.AUDIOPLAYER, "AudioPlayer.setVolume(" + v + ")");
		}
		this.volume = v;
		
		if (player != null) {
			applyVolume(player);
		}
	}
	
	
	/**
	 * Returns true in every path, whether the clip played, was skipped or failed; failures are
	 * only logged. The order is: skip checks, close the old player and queue its end, open and
	 * realize the new one, set state, queue start, then start.
	 */
	public final synchronized boolean playAudio2(AudioSource source) {
		Log.info(Log.AUDIOPLAYER, "AudioPlayer.playAudio(" + source + ")" + (muted ? " mute" : ""));

		// Both skips return before currentAudio changes, so a later call with the same source is
		// not taken as a repeat.
		if (!setupComplete) {
			Log.warn(Log.AUDIOPLAYER, "not playing audio, setup wizard has not yet completed");
			return true;
		}
		
		if (muted) {
			Log.warn(Log.AUDIOPLAYER, "not playing audio, mute is ON");
			return true;
		}
		
		try {
			// A request for the source already held in currentAudio is ignored rather than
			// restarted.
			if (source.equals(currentAudio)) {
				return true;
			}
			
			if (player != null) {
				Log.debug(Log.AUDIOPLAYER, "   closing old player");
				
				// The replaced clip is closed and its end callback queued here, so the listener
				// sees the old clip end before the new one starts.
				player.close();
				player = null;
				currentAudio = null;
				fireEndOfAudio2(listener);
				
				Log.debug(Log.AUDIOPLAYER, "   closed old player");
			}

			try {
				InputStream in = source.openStream();
				source.getFormat().getMimeType();
				
				if (in != null) {
					Player p = mediaManager.createPlayer(in);
	        		p.realize();
	        		
					
					// If the source reports -1, isPlaying later asks the Player or falls back to
					// 30 seconds.
					durationMs = source.getDuration();
					playStartTime = new Date().getTime();
					
					Log.debug(Log.AUDIOPLAYER, ">setVolumeAndStart()");
					
					// Events from this Player reach onPlayerUpdate through the forwarder.
					p.addPlayerListener(new PlayerEventForwarder(this));
					
					boolean success = false;
					// Volume and mute are applied before start so the clip never begins at a stale
					// level.
					applyVolume(p);
					applyMute(p);

					try {
						// State is set and the start task queued before p.start(); onPlayerUpdate
						// needs this object's lock, so an end event cannot be handled until this
						// method returns.
						player = p;
						currentAudio = source;
						Log.debug(Log.AUDIOPLAYER, "   starting player");
		
						AudioListener temp = listener;
						Log.AUDIOPLAYER.debug("fireStartOfAudio(" + temp + ")");
						if (temp != null) {
							executor.execute(new AudioStartTask(this, temp));
						}
										
						p.start();

						Log.debug(Log.AUDIOPLAYER, "   player started");
						success = true;

					} catch (MediaException y) {
						Log.error(Log.AUDIOPLAYER, "exception in player.start(): ", y);
						
						success = false;

						// On a start failure the player is released and an end callback queued, so
						// the start already queued is still paired with an end.
						if (player != null) {
							player.deallocate();
							player.close();
							player = null;
							currentAudio = null;
						}

					} finally {
						if (success) {
							// On success the end event is fired once the player reports the end of media.
						} else {							
							fireEndOfAudio2(listener);
						}
					}
				} else {
					// IllegalArgumentException is not caught below and reaches the caller, though
					// the outer finally still logs.
					throw new IllegalArgumentException("stream is null.");
				}
			} catch (MediaException ex) {
				Log.error(Log.AUDIOPLAYER, "playAudio(" + source + ")", ex);
			} catch (IOException ex) {
				Log.error(Log.AUDIOPLAYER, "playAudio(" + source + ")", ex);
			}
			

		} finally {
			Log.debug(Log.AUDIOPLAYER, "<AudioPlayer.playAudio()");
		}
	
		return true;
	}


	/**
	 * Reports playing while playStartTime is set, clearing that state once elapsed time exceeds
	 * the known duration, or 30000 ms when none is known. Example: a 4000 ms clip started at t and
	 * checked at t+4500 is cleared and false is returned. The Player's own state is not consulted.
	 */
	public final synchronized boolean isPlaying() {
		Log.debug(Log.AUDIOPLAYER, ">AudioPlayer.isPLaying()");
		Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateIsPlaying()");
		if (hasPlayStarted()) {
			updateDuration();
			if (durationMs != -1) {
				Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateIsPlaying(): we know the duration");
				if (getElapsedMs() > getDuration()) {
					clearPlayingState();
				} else {
					Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateIsPlaying(): still playing");
				}				
			} else {
				Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateIsPlaying(): we do NOT know the duration -- assuming 30 seconds");
				if (getElapsedMs() > 30000) {
					clearPlayingState();
				} else {
					Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateIsPlaying(): still playing");
				}				
			}
		}
		boolean result = playStartTime != -1;
		Log.debug(Log.AUDIOPLAYER, "<AudioPlayer.isPLaying() " + result);
		return result;
	}


	/**
	 * One listener is held; each start or end task captures whichever listener is set when it is
	 * queued.
	 */
	public final synchronized void setListener(AudioListener listener) {
		this.listener = listener;
	}


	private void applyVolume(Player player) {
		VolumeControl m = findVolumeControl(player);
		if (m != null) {
			m.setLevel(volume);
		}
	}
	
	
	
	private void applyMute(Player player) {
		VolumeControl m = findVolumeControl(player);
		if (m != null) {
			m.setMute(muted);
		}
	}
	
	
	
	/**
	 * Returns null when the first control is not a VolumeControl, which makes applyVolume and
	 * applyMute do nothing.
	 */
	private static VolumeControl findVolumeControl(Player player) {
		Control[] controls = player.getControls();
		// only the first control is checked
		for (int i = 0; i <= 0; i++) {
			if (controls[0] instanceof VolumeControl) {
				return (VolumeControl) controls[0];
			}
		}
		
		return null;
	}
	
	
	/**
	 * Takes the Player's duration only while durationMs is still unknown, so a value from the
	 * source is never replaced; the Player returns -1 when it does not know.
	 */
	private void updateDuration() {
		Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateDuration()");
		if (durationMs == -1) {
			Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateDuration(): we DO NOT know duration");
			if (player != null && player.getDuration() != -1) {
				Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateDuration(): but the player knows duration");
				durationMs = player.getDuration();
				Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateDuration(): duration = " + durationMs);
			} else {
				Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateDuration(): nor does the player");
			}
		} else {
			Log.debug(Log.AUDIOPLAYER, "AudioPlayer.updateDuration(): we DO know duration");
		}
	}
	
	private boolean hasPlayStarted() {
		return playStartTime != -1;
	}


	private long getDuration() {
		if (Log.debugEnabled(Log.AUDIOPLAYER)) {
			Log.debug(Log.AUDIOPLAYER, "AudioPlayer.getDuration()", Log.fineEnabled(Log.AUDIOPLAYER));
		}
		
		updateDuration();
		return durationMs;
	}
	

	/**
	 * Milliseconds since playStartTime, or -1 when nothing has started.
	 */
	private long getElapsedMs() {
		return hasPlayStarted() ? new Date().getTime() - playStartTime : -1;
	}
	
	
	/**
	 * Resets only timing and currentAudio; the Player is neither closed nor nulled here.
	 */
	private void clearPlayingState() {
		if (Log.debugEnabled(Log.AUDIOPLAYER)) {
			Log.debug(Log.AUDIOPLAYER, "AudioPlayer.clearIsPlaying()", Log.fineEnabled(Log.AUDIOPLAYER));
		}
		
		playStartTime = -1;
		durationMs = -1;
		currentAudio = null;
	}


	/**
	 * Called through PlayerEventForwarder and synchronized with playAudio2. END_OF_MEDIA closes
	 * the Player and queues the end callback; the CLOSED event that closing produces then clears
	 * the player field.
	 */
	final synchronized void onPlayerUpdate(Player player, String event, Object eventData) {
		if (Log.debugEnabled(Log.AUDIOPLAYER)) {
			Log.debug(Log.AUDIOPLAYER, "AudioPlayer.playerUpdate() state = " + player.getState() + " event = " + event);


			if (player.getState() == Player.STARTED) {
				Log.debug(Log.AUDIOPLAYER, "   AudioPlayer.played " + player.getMediaTime() + " of " + getDuration());
			}
		}

		if (PlayerListener.END_OF_MEDIA.equals(event)) {
			// END_OF_MEDIA carries the media time as a Long; it fills durationMs only when no
			// duration was known.
			Long media_duration = (Long) eventData;

			if (durationMs == -1 && media_duration != null) {
				String s = "Played " + getElapsedMs() + " of " + getDuration();
				
				Log.debug(Log.AUDIOPLAYER, "AudioPlayer.playerUpdate(END_OF_MEDIA, duration): " +
				"setting duration derived from the media end-point: " + s);
				
				durationMs = media_duration;
			}
			
			player.close();
			Log.info(Log.AUDIOPLAYER, "AudioPlayer: Audio playing has finished.");
    		// playStartTime stays set, so isPlaying keeps returning true until elapsed time passes
    		// the duration.
    		this.currentAudio = null;
    		fireEndOfAudio2(listener);
			
		} else if (PlayerListener.CLOSED.equals(event)) {
			Log.info(Log.AUDIOPLAYER, "AudioPlayer: Audio playing has closed.");
			// Once player is null, setMute and setVolume no longer touch the closed Player.
			this.player = null;
			this.currentAudio = null;
		}		
	}
	
	
	/**
	 * Queues onEnd for the given listener on the executor; with no listener nothing is queued.
	 */
	private void fireEndOfAudio2(AudioListener temp) {
		Log.AUDIOPLAYER.debug("fireEndOfAudio(" + temp + ")");
		
		if (temp != null) {
			executor.execute(new AudioEndTask(this, temp));
		}
	}
}
