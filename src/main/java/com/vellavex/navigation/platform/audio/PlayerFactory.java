/*
 * Subclasses build a media Player from an input stream, and may fail with IO or media errors.
 */
package com.vellavex.navigation.platform.audio;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;

import javax.microedition.media.Player;

public abstract class PlayerFactory {
	public abstract Player createPlayer(InputStream is) throws IOException, MediaException;
}
