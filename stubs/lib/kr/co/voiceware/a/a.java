/*
 * Stand-in for the constants of the VoiceText TTS engine (a native library that cannot be had).
 */
package kr.co.voiceware.a;

public final class a {
    /** result code of a successful call */
    public static final int z = 1;
    /** text format: plain text */
    public static final int x = 0;

    private a() {
    }
}
