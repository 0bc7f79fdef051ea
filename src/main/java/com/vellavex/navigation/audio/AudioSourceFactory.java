/*
 * Builds AudioSource objects for phrase names and provides the phrase-cache reads they need. A
 * clip requested with a format is read from the PhraseCache. Without a format it comes from the
 * cache directory when setCacheDir has set one, and from packaged resources otherwise. The static
 * sizeCache is shared by all instances, so the size of a packaged clip is measured once per name.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.audio.AudioFormat;
import com.priretia.javax.microedition.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioSourceFactory implements Component {

    private AudioSet voices;
    private PhraseCache storage;
    /**
     * volatile so that createSource on any thread sees the latest setCacheDir value.
     */
    private volatile AudioFileKey cacheDir;

    static Map<String, Integer> sizeCache = new ConcurrentHashMap<String, Integer>();

    @Override
    public final void startup(IocContainer ioc) {
        this.storage = ioc.get(PhraseCache.class);
        this.voices = new AudioSet(BuildConstants.locale);
        this.cacheDir = null;
    }

    @Override
    public final void shutdown() {
    }

    public final void setCacheDir(File audioCacheDir, AudioFormat format) {
        this.cacheDir = audioCacheDir != null ? new AudioFileKey(audioCacheDir, format) : null;
    }

    public final AudioSet getVoices() {
        return this.voices;
    }

    @Deprecated
    public final AudioSource createSourceList(final List<String> phraseList, final AudioFormat format) {
        List<AudioSource> sources = new ArrayList<AudioSource>();
        for (String phrase : phraseList) {
            // Names starting with "s." or "a." are read from the phrase cache in the given format,
            // and all other names go through createSource(name). A single phrase is returned as it
            // is, not wrapped in a composite.
            AudioSource audio = phrase.startsWith("s.") || phrase.startsWith("a.") ? this.createSource(phrase, format) : this.createSource(phrase);
            sources.add(audio);
        }
        return sources.size() == 1 ? sources.get(0) : new CompositeAudioSource(sources, format);
    }

    public final AudioSource createSource(final String name, AudioFormat format) {
        return new CachedAudioSource(this, name, format);
    }

    public final AudioSource createSource(final String name) {
        // The key is read once into a local, so the directory and the format come from the same
        // setCacheDir call.
        AudioFileKey dir = this.cacheDir;
        return dir != null ? new FileAudioSource(this, name, dir.format, dir) : new PackagedAudioSource(this, name);
    }

    /**
     * Returns the stored byte size of the snippet, or 0 when it cannot be read; CachedAudioSource
     * uses this value as its data size.
     */
    final long loadDuration(String snippetId) {
        long size;
        try {
            size = this.storage.getGenericSize(snippetId);
        } catch (IOException e) {
            Log.error(Log.AUDIOPLAYER, "loadFromStorage(" + snippetId + "): " + e);
            size = 0;
        }
        return size;
    }

    /**
     * Reads the snippet into the caller's buffer and returns the byte count from loadGeneric, or 0
     * on failure. CachedAudioSource treats 0 as a short read.
     */
    int storeClip(String name, byte[] buffer) {
        try {
            return this.storage.loadGeneric(name, buffer);
        } catch (IOException e) {
            Log.error(Log.AUDIOPLAYER, "loadFromStorage(" + name + "): " + e);
            return 0;
        }
    }

}
