/*
 * Wraps one listener's onEnd call as a Runnable so AudioPlayer2 can queue it on its executor
 * instead of calling the listener directly.
 */
package com.vellavex.navigation.audio;

import com.priretia.javax.microedition.util.Log;

final class AudioEndTask implements Runnable {
	final AudioPlayer2 owner;
	final AudioListener listener;
	
	AudioEndTask(AudioPlayer2 owner, AudioListener listener) {
		this.owner = owner;
		this.listener = listener;
	}


	@Override
	public final void run() {
		Log.AUDIOPLAYER.debug("audioEnd()");
		
		listener.onEnd();
	}
}
