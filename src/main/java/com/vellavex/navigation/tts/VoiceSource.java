package com.vellavex.navigation.tts;

/**
 * Source of spoken audio for prompt text.
 */
public interface VoiceSource {
    /**
     * Synthesize some text as audio data, or null on failure.
     */
    public byte[] synthesize(String text);

    /**
     * Return the translation of English words to a pronunciation string
     * that is suitable for Synthesis using this voice. If none such translation
     * is available, return null.
     */
    public String phonetics(String text);
    
}
