/*
 * Clip read from a file in the cache directory, named after the clip plus the format's name in
 * lower case: "turn" with format MP3 gives "turn.mp3".
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.platform.audio.AudioFormat;
import com.priretia.javax.microedition.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class FileAudioSource extends BaseAudioSource {

    final AudioSourceFactory factory3;
    protected AudioFileKey cache;

    public FileAudioSource(AudioSourceFactory factory, final String name, AudioFormat format, AudioFileKey cache) {
        super(factory, name, format);
        this.factory3 = factory;
        this.cache = cache;
    }

    @Override
    public final long getDataSize() {
        // File.length returns 0 for a missing file, so a missing clip reports size 0 and a
        // zero-byte duration.
        return new File(this.cache.file, this.name + "." + this.format.name().toLowerCase()).length();
    }

    @Override
    public final InputStream openStream() {
        File f = new File(this.cache.file, this.name + "." + this.format.name().toLowerCase());
        InputStream ret;
        try {
            ret = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            // A missing file gives the format's empty clip instead of an exception.
            Log.error(Log.AUDIOPLAYER, "reading file '" + f + "'", e);
            ret = new ByteArrayInputStream(this.format.getEmpty());
        }
        return ret;
    }

}
