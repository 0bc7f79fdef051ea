/*
 * Volume and mute for one AndroidPlayer, kept as an integer level starting at 100 and a flag;
 * changes take the player lock and reach the MediaPlayer only while the player is not in
 * CLOSED_END, otherwise they are just stored.
 */
package com.vellavex.navigation.platform.android;

import javax.microedition.media.control.VolumeControl;

import com.priretia.javax.microedition.util.Log;

final class PlayerVolumeControl implements VolumeControl {
	
	//~ Instance fields ==============================================================================

	final AndroidPlayer player;

	private int volume;
	private boolean muted;

	//~ Constructors ==========================================--=======================================

	PlayerVolumeControl(final AndroidPlayer player) {
		this.player = player;
		volume = 100;
		muted = false;

	}

	//~ Methods ======================================================================================

	@Override
	public final void setMute(final boolean muted) {
        synchronized (player) {
            this.muted = muted;
            if (isOpen()) {
                if (this.muted) {
                    // Muting sets both channels to 0 while the stored level is kept, so unmuting
                    // restores it.
                    player.player.setVolume(0, 0);
                } else {
                    player.player.setVolume(volume / 100f, volume / 100f);
                }
            }
        }
	}

	@Override
	public final int setLevel(final int level) {
        synchronized (player) {
            this.volume = level;
            if (isOpen()) {
                // The level is divided by 100 to get MediaPlayer's float gain, e.g. 50 gives 0.5
                // on both channels; no clamping is applied.
                player.player.setVolume(this.volume / 100f, this.volume / 100f);
            }
            return volume;
        }
	}

	@Override
	public final boolean isMuted() {
		return muted;
	}

	@Override
	public final int getLevel() {
		return volume;
	}

    private boolean isOpen() {
        boolean ret = player.state != AndroidPlayer.PlayerState.CLOSED_END;
        Log.debug(Log.AUDIOPLAYER, "setting volume/mute in state " + player.state);
        return ret;
    }
}
