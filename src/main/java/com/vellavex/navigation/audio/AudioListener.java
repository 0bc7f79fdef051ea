/*
 * Callbacks that AudioPlayer2 queues on its executor when a clip starts and when it ends.
 */
package com.vellavex.navigation.audio;

public interface AudioListener {
	void onStart();
	void onEnd();
}
