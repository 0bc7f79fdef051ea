/*
 * Wraps one listener's onStart call as a Runnable so AudioPlayer2 can queue it on its executor
 * instead of calling the listener directly.
 */
package com.vellavex.navigation.audio;

import com.priretia.javax.microedition.util.Log;

final class AudioStartTask implements Runnable {
	final AudioPlayer2 owner;
	final AudioListener listener;
	
	AudioStartTask(AudioPlayer2 owner, AudioListener listener) {
		this.owner = owner;
		this.listener = listener;
	}


	@Override
	public final void run() {
		Log.AUDIOPLAYER.debug("audioStart()");
		
		listener.onStart();
	}
}
