/*
 * Plays text playlists through the controller against the shadowed text-to-speech engine and
 * checks that they are spoken one after the other. The test drives the engine by hand: it reports
 * initialisation and calls the utterance listener's onDone and onError. Meanwhile a recorder
 * collects each player state in a queue that awaitState drains, and waitForSpeech polls the spoken
 * text list. The utterance ids passed follow the playlist: TTS1 for both lines of the first, then
 * TTS2 and TTS3 for the next ones.
 */
package eu.rennorex.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import eu.rennorex.sound.player.AbstractSoundPlayer;
import eu.rennorex.sound.player.StateListener;
import eu.rennorex.sound.playlist.TextItem;
import eu.rennorex.sound.playlist.TextPlaylistBuilder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SimpleSoundControllerTest {

    private final LinkedBlockingQueue<AbstractSoundPlayer.State> states = new LinkedBlockingQueue<AbstractSoundPlayer.State>();

    private final StateListener recorder = new StateListener() {
        @Override
        public void onStateChanged(AbstractSoundPlayer<?, ?> player, AbstractSoundPlayer.State state) {
            states.add(state);
        }
    };

    /**
     * The TextItem taken from a new builder gets one added text line per argument, in argument
     * order.
     */
    private static TextItem text(SimpleSoundController controller, String... lines) {
        TextItem item = controller.newTextPlaylistBuilder().copyPlaylist();
        for (String line : lines) {
            TextPlaylistBuilder.addText(item, line);
        }
        return item;
    }

    /**
     * Skips states other than the expected one, such as a PLAY that comes between two STOPs; a
     * five-second gap yields null and fails the assertSame.
     */
    private void awaitState(AbstractSoundPlayer.State expected) throws InterruptedException {
        AbstractSoundPlayer.State state;
        do {
            state = states.poll(5, TimeUnit.SECONDS);
        } while (state != null && state != expected);
        assertSame(expected, state);
    }

    @Test
    public void queuedTextPlaylistsAreSpokenOneAfterTheOther() throws Exception {
        SimpleSoundController controller = new SimpleSoundController(RuntimeEnvironment.getApplication());
        controller.play(text(controller, "Radar in 500 metres", "Limit 90"), recorder);
        controller.play(text(controller, "Danger zone"), recorder);

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech shadow = shadowOf(tts);
        // Nothing is spoken until the engine reports that it is ready; then the playlist restarts.
        awaitState(AbstractSoundPlayer.State.PLAY);
        assertEquals(0, shadow.getSpokenTextList().size());
        shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitForSpeech(shadow, 1);

        // Each finished utterance moves on: the rest of the first playlist, then the next one.
        shadow.getUtteranceProgressListener().onDone("TTS1");
        waitForSpeech(shadow, 2);
        shadow.getUtteranceProgressListener().onDone("TTS1");
        // The first playlist ends only after its second line is done, and only then is the second
        // playlist spoken.
        awaitState(AbstractSoundPlayer.State.STOP);
        waitForSpeech(shadow, 3);

        assertEquals("Radar in 500 metres", shadow.getSpokenTextList().get(0));
        assertEquals("Limit 90", shadow.getSpokenTextList().get(1));
        assertEquals("Danger zone", shadow.getSpokenTextList().get(2));

        // An utterance that fails ends its playlist too, and the next one is spoken.
        controller.play(text(controller, "Speed camera"), recorder);
        shadow.getUtteranceProgressListener().onError("TTS2");
        awaitState(AbstractSoundPlayer.State.STOP);
        waitForSpeech(shadow, 4);
        assertEquals("Speed camera", shadow.getSpokenTextList().get(3));

        // An engine that refuses to speak, as one that failed to start does, still ends each line.
        controller.play(text(controller, "Tunnel", "Exit"), recorder);
        // After shutdown the engine speaks nothing, so one STOP ends the Speed camera playlist and
        // the other ends the Tunnel one, whose two lines never join the spoken list.
        tts.shutdown();
        shadow.getUtteranceProgressListener().onDone("TTS3");
        awaitState(AbstractSoundPlayer.State.STOP);
        awaitState(AbstractSoundPlayer.State.STOP);
        assertEquals(4, shadow.getSpokenTextList().size());
    }

    private static void waitForSpeech(ShadowTextToSpeech shadow, int count) throws InterruptedException {
        // Waits up to 500 steps of 10 ms, about five seconds, then asserts the exact count, so an
        // extra utterance fails as well as a missing one.
        for (int i = 0; i < 500 && shadow.getSpokenTextList().size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, shadow.getSpokenTextList().size());
    }
}
