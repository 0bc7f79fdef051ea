/*
 * Receives MediaPlayer callbacks for one AndroidPlayer and updates that player's state while
 * holding the player object's lock, the same lock the volume control takes.
 */
package com.vellavex.navigation.platform.android;

import android.media.MediaPlayer;

import com.priretia.javax.microedition.util.Log;

final class AndroidPlayerListener implements
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	final AndroidPlayer player;

	//~ Constructors =============================================================================

	AndroidPlayerListener(final AndroidPlayer player) {
		this.player = player;
	}

	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		synchronized (this.player) {
            Log.debug(Log.AUDIOPLAYER, ">android.onError() " + this.player.state);
            // On error the native player is released and its temporary file removed, so the player
            // ends in CLOSED_END with those resources gone.
            this.player.player.release();
            this.player.state = AndroidPlayer.PlayerState.CLOSED_END;
            this.player.tempFile.delete();
            return false;
        }
	}

    @Override
	public final void onPrepared(MediaPlayer player) {
        synchronized (this.player) {
            Log.debug(Log.AUDIOPLAYER, ">android.onPrepared() " + this.player.state);
        }
    }

	@Override
	public final void onCompletion(MediaPlayer player) {
		synchronized (this.player) {
			Log.debug(Log.AUDIOPLAYER, ">android.onCompletion() " + this.player.state);
			this.player.state = AndroidPlayer.PlayerState.PREFETCHED_COMPLETED;
			// getDuration is in milliseconds; multiplying by 1000L gives microseconds in a long,
			// e.g. 2500 ms becomes 2,500,000.
			int duration = player.getDuration();
			this.player.notifyListeners("endOfMedia", new Long(duration * 1000L));
		}
	}
}
