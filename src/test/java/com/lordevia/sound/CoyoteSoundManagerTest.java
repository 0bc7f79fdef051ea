/*
 * Starts the application, replaces media playback with a recorder of data sources, selects the
 * voice audio theme, then checks that sound actions sent through CoyoteSoundManager play the
 * theme's files and that MUTE_GENERAL leaves a sticky GeneralMuteIntent with mute set. start must
 * run first since it sets the provider and the skin; awaitPlayed and the mute loop both idle the
 * main looper and sleep because the sound work arrives later than the send call.
 */
package com.lordevia.sound;

import static org.junit.Assert.assertTrue;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.app.intent.SoundIntent.SoundAction;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class CoyoteSoundManagerTest {

    /**
     * Filled by the media info provider set in start, one entry for each data source the shadow
     * player is asked about.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    /**
     * Polls up to 250 times, running main looper tasks and sleeping 20 ms each round (about five
     * seconds), until the path's data source is recorded; the final contains gives the result.
     */
    private boolean awaitPlayed(String path) throws InterruptedException {
        DataSource file = DataSource.toDataSource(path);
        for (int i = 0; i < 250 && !played.contains(file); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return played.contains(file);
    }

    /** The application started, the media player recording what it plays; the path of the audio theme's sounds. */
    private String start() throws InterruptedException {
        // the start path waits for the storage and creates the engine
        for (int i = 0; i < 500 && !CoyoteApplication.getInstance().isInitDone(); i++) Thread.sleep(10);
        CoyoteApplication.getInstance().initialize();
        // Records the source and reports a 100 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // the audio theme chosen in the settings; the application started the sound manager
        new File(CoyoteApplication.getCoyoteAudioThemeDir(), "voice/2").mkdirs();
        CoyoteApplication.getInstance().getThemeManager().setSkin("voice");
        // Adds a trailing slash so sound file names can be appended directly.
        return CoyoteApplication.getInstance().getThemeManager().getSkinDir() + "/";
    }

    @Test
    public void soundIntentsPlayTheAudioThemesFilesAndMuteIsShared() throws Exception {
        String skin = start();
        // The file extension comes from the application preferences and is appended to each
        // expected file name.
        String extension = CoyoteApplication.getInstance().getPreferences().getString("audiofileextension");

        CoyoteSoundManager.sendSoundAction(SoundAction.PLAY_CLICK);
        // PLAY_CLICK plays 9_biptouch; the next action plays 13_bipquestion from the same skin
        // directory.
        assertTrue(awaitPlayed(skin + "9_biptouch" + extension));
        CoyoteSoundManager.sendSoundAction(SoundAction.PLAY_BIP_QUESTION);
        assertTrue(awaitPlayed(skin + "13_bipquestion" + extension));

        CoyoteSoundManager.sendSoundAction(SoundAction.MUTE_GENERAL);
        // Same polling as awaitPlayed, up to 100 rounds of 20 ms, until the sticky intent carries
        // mute true.
        for (int i = 0; i < 100 && !CustomLocalBroadcastManager.getInstance().getStickyIntent("GeneralMuteIntent")
                .getBooleanExtra("mute", false); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(CustomLocalBroadcastManager.getInstance().getStickyIntent("GeneralMuteIntent").getBooleanExtra("mute", false));
    }
}
