/*
 * Clip bundled as a resource under /audio/ in the build's audio format. Its byte size is measured
 * at construction by reading the whole resource once. The size is then kept in the shared
 * sizeCache, so later sources with the same name skip the read.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.platform.audio.AudioFormat;
import com.vellavex.resource.ResourceLoader;
import com.priretia.javax.microedition.util.Log;

import java.io.IOException;
import java.io.InputStream;

final class PackagedAudioSource extends BaseAudioSource {

    final AudioSourceFactory factory4;
    private final long size;

    public PackagedAudioSource(AudioSourceFactory factory, final String name) {
        super(factory, name, AudioFormat.fromString(BuildConstants.audioFormat.toLowerCase()));
        this.factory4 = factory;
        Integer val = AudioSourceFactory.sizeCache.get(name);
        if (val == null) {
            try {
                // The size is the number of bytes read up to end-of-stream. A missing resource
                // makes openStream throw, so construction fails with a RuntimeException.
                InputStream in = this.openStream();
                int exist = 0;
                byte tmp[] = new byte[4096];
                for (;;) {
                    int read = in.read(tmp);
                    if (read == -1) {
                        break;
                    }
                    exist += read;
                }
                this.size = exist;
                AudioSourceFactory.sizeCache.put(name, exist);
            } catch (IOException e) {
                throw new RuntimeException("Cannot access internal audio '" + name + "'", e);
            }
        } else {
            this.size = val.intValue();
        }
    }

    @Override
    public final InputStream openStream() {
        // This path is built the same way as in AudioDownloadManager.processQueue, so installed
        // and played packaged clips match.
        String path = "/audio/" + this.name + "." + BuildConstants.audioFormat.toLowerCase();
        if (Log.debugEnabled(Log.AUDIO_CONTROLLER)) {
            Log.debug(Log.AUDIO_CONTROLLER, "load packaged audio file '" + path + "'.");
        }
        InputStream in = ResourceLoader.loadResource(path);
        // A missing resource is logged and thrown, where the other sources fall back to an empty
        // clip.
        if (in == null) {
            Log.error(Log.AUDIOPLAYER, "Cannot access internal audio '" + this.name + "'");
            throw new RuntimeException("Cannot access internal audio '" + this.name + "'");
        }
        return in;
    }

    @Override
    public final long getDataSize() {
        return this.size;
    }

}
