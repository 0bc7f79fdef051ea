/*
 * Stand-in for the VoiceText TTS engine (voice JULIE), a native library that cannot be had.
 * Plain: the licence handed to LOADTTS cannot be verified here, so loading always fails (the
 * renderer then falls back to its silent voice); the "speech" would be silence, 16-bit mono PCM
 * at 16 kHz, 60 ms per character of the text.
 */
package kr.co.voiceware;

public final class JULIE {

    /** the engine handle passed back to TextToBuffer */
    public static int O;

    private static final int LICENSE_REFUSED = -2;

    private JULIE() {
    }

    public static int LOADTTS(String dataPath, byte[] license) {
        return LICENSE_REFUSED;
    }

    /** @return the PCM of the text, or an empty buffer when part 1 (the rest) is asked for */
    public static byte[] TextToBuffer(int handle, String text, int part, int pitch, int speed, int volume, int pause, int dictionary, int textFormat) {
        return part == 0 ? new byte[text.length() * 1920] : new byte[0];
    }
}
