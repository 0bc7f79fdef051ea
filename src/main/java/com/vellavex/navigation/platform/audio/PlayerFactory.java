package com.vellavex.navigation.platform.audio;

import java.io.InputStream;

import javax.microedition.media.c;

/**
 * Platforms supply the concrete player construction from an audio stream.
 */
public abstract class PlayerFactory {
	public abstract c createPlayer(InputStream is);
}
