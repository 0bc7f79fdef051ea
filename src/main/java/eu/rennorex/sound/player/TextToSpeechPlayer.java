package eu.rennorex.sound.player;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import eu.rennorex.sound.playlist.TextItem;

import java.util.HashMap;

/**
 * TTS warper for a sound player.
 *
 * <p>Used in Android to speak a string.
 *
 */
public final class TextToSpeechPlayer extends  AbstractSoundPlayer implements TextToSpeech.OnInitListener {

    /**
     * The TextToSpeech engine and its ready flag are shared by all instances; only the first
     * instance creates it.
     */
    private static boolean ttsReady = false;
    private static TextToSpeech tts;
    private int utteranceId = 0;
    private static int ttsInstanceCount = 0;
    private Context context;


    @Override
    protected final void pauseOutput() {
        tts.stop();
    }

    @Override
    protected final void startOutput(Object item) {
        speak((String)item);
    }

    @Override
    protected final void resumeOutput(Object item, boolean reset) {
        speak((String)item);
    }


    public TextToSpeechPlayer(TextItem playList, Context context) {
        super(playList);
        this.context = context;
        // Each instance gets a distinct utterance id, e.g. the third player tags its speech
        // "TTS3".
        utteranceId = ++ttsInstanceCount;
        if (tts == null) {
            tts = new TextToSpeech(this.context, this);
        }
    }


    /**
     * Speaks using the deprecated APIS.
     *
     * @param speech what to say
     */
    private void speak(String speech) {
        if (ttsReady) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS" + utteranceId);
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // not needed for that use case
                }

                @Override
                public void onDone(String utteranceId) {
                    onItemEnded();
                }

                @Override
                public void onError(String utteranceId) {
                    onItemEnded();
                }
            });
            // QUEUE_FLUSH drops anything another player was speaking on the shared engine. An
            // engine that failed to start refuses the speech and reports nothing, so it ends here.
            if (tts.speak(speech, TextToSpeech.QUEUE_FLUSH, params) != TextToSpeech.SUCCESS) {
                onItemEnded();
            }
        }
    }

    @Override
    public final void onInit(int status) {
        // play() before the engine is ready would speak nothing, since speak() checks ttsReady.
        ttsReady = true;
        play();
    }

    @Override
    protected final void onRelease() {
        // Stops the shared engine, which also interrupts speech from any other player.
        tts.stop();
    }



}
