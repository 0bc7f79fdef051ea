/*
 * Clip kept in the phrase cache under its name; its size and bytes both come from the factory's
 * storage reads.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.platform.audio.AudioFormat;
import com.priretia.javax.microedition.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

final class CachedAudioSource extends BaseAudioSource {

    final AudioSourceFactory factory2;

    public CachedAudioSource(AudioSourceFactory factory, final String name, AudioFormat format) {
        super(factory, name, format);
        this.factory2 = factory;
    }

    @Override
    public final long getDataSize() {
        return this.factory2.loadDuration(name);
    }

    @Override
    public final InputStream openStream() {
        long size = this.getDataSize();
        // The whole clip is read into memory. A short read falls back to the format's empty clip:
        // a size of 5000 with 4000 bytes read returns getEmpty(). A size of 0 gives an empty
        // stream.
        byte buffer[] = new byte[(int) size];
        int read = this.factory2.storeClip(name, buffer);
        if (read < size) {
            Log.error(Log.AUDIOPLAYER, "Cannot read complete cached clip '" + name + "'");
            return new ByteArrayInputStream(this.format.getEmpty());
        }
        return new ByteArrayInputStream(buffer, 0, read);
    }

}
