/*
 * Stand-in for the VoiceText TTS engine (voice JULIE), a native library that cannot be had.
 * Plain: loading succeeds and the "speech" is silence, 16-bit mono PCM at 16 kHz, 60 ms per
 * character of the text.
 */
package kr.co.voiceware;

public final class JULIE {

    /** the engine handle passed back to TextToBuffer */
    public static int O;

    private JULIE() {
    }

    public static int LOADTTS(String dataPath, byte[] license) {
        return kr.co.voiceware.a.a.z;
    }

    /** @return the PCM of the text, or an empty buffer when part 1 (the rest) is asked for */
    public static byte[] TextToBuffer(int handle, String text, int part, int pitch, int speed, int volume, int pause, int dictionary, int textFormat) {
        return part == 0 ? new byte[text.length() * 1920] : new byte[0];
    }
}
