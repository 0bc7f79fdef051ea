/*
 * Describes a playable clip: its format, a stream over its bytes, its byte size and its duration.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.platform.audio.AudioFormat;

import java.io.InputStream;

public interface AudioSource {

    public AudioFormat getFormat();

    public InputStream openStream();

    public long getDuration();

    public long getDataSize();

}
