package com.vellavex.navigation.tts;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.platform.audio.AudioFormat;

/**
 * Component that creates voices and reports the single audio format they produce.
 */
public abstract class VoiceRenderer implements Component {
    /**
     * Create a {@link VoiceSource} which is suitable for creating
     * audio prompts. May return a silent voice rather than
     * throwing an exception if there was an error configuring the
     * associated voice synthesizer.
     */
    public abstract VoiceSource createVoice();

    /**
     * The audio format produced by this renderer.
     */
    public abstract AudioFormat audioFormat();
}
