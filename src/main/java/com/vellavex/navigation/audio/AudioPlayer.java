package com.vellavex.navigation.audio;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.audio.AudioFormat;
import com.vellavex.navigation.platform.thread.Dispatcher;
import com.vellavex.navigation.tts.VoiceRenderer;
import com.priretia.javax.microedition.util.Log;

import java.io.IOException;

/**
 * This class provides high level methods for speech generation and playing.
 */

public class AudioPlayer implements Component {

    AudioPlayer2 playback;
    PhraseCache storage;
    AudioSourceFactory sourceFactory;
    VoiceRenderer renderer;
    private Dispatcher executors;

    /**
     * Only chooses between the two paths in play; silent is stored but play never reads it.
     */
    private boolean async;
    private boolean silent;

    /**
     * Resolve the collaborators from the container
     */
    @Override
    public final void startup(IocContainer ioc) {
        this.playback = ioc.get(AudioPlayer2.class);
        this.sourceFactory = ioc.get(AudioSourceFactory.class);
        this.renderer = ioc.get(VoiceRenderer.class);
        this.executors = Platform.getApi(Dispatcher.class);
        this.storage = ioc.get(PhraseCache.class);
    }

    @Override
    public final void shutdown() {
    }

    /**
     * switch between synchronous and asynchronous calls
     *
     * @param async true to render the text to speech in the background
     */
    public final void setAsync(boolean async) {
        this.async = async;
    }

    public final boolean isSilent() {
        return this.silent;
    }

    public final void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Play a phrase, or in asynchronous mode the rendered text
     *
     * @param voiceId the phrase to play
     * @param text the text to render in asynchronous mode
     */
    public final void play(final String voiceId, final String text) {

        // In asynchronous mode voiceId is ignored and only the text is rendered.
        if (this.async) {

            Dispatcher.defaultExecutor().execute(new Runnable() {
                @Override
                public final void run() {
                    // Rendering, storing and playback all happen on the executor thread, so the
                    // caller returns before any sound is produced.
                    byte[] sound = renderer.createVoice().synthesize(text);
                    if (sound == null) {
                        Log.error(Log.AUDIOPLAYER, "could not render audio");
                    } else {
                        try {
                            // The rendered clip is stored first and then played from the cache by
                            // its returned id, in the renderer's format.
                            String storedId = storage.storeGenericAudio(text, sound);
                            AudioFormat format = renderer.audioFormat();

                            AudioSource audio = sourceFactory.createSource(storedId, format);
                            playback.playAudio2(audio);

                        } catch (IOException ex) {
                            Log.error(Log.AUDIOPLAYER, "could not play audio", ex);
                        }
                    }
                }
            });

        } else {
            // In synchronous mode text is ignored, and voiceId is resolved through the cache
            // directory or the packaged audio.
            AudioSource audio = sourceFactory.createSource(voiceId);
            playback.playAudio2(audio);
        }

    }

}
