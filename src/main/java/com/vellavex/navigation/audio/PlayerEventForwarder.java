/*
 * Registered on each Player that AudioPlayer2 starts, it passes every event unchanged to
 * onPlayerUpdate, which does the handling under AudioPlayer2's lock.
 */
package com.vellavex.navigation.audio;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class PlayerEventForwarder implements PlayerListener {	
	final AudioPlayer2 owner;
	
	PlayerEventForwarder(AudioPlayer2 owner) {
		this.owner = owner;
	}
	
	@Override
	public final synchronized void playerUpdate(Player player, String event, Object eventData) {
		owner.onPlayerUpdate(player, event, eventData);
	}
}
