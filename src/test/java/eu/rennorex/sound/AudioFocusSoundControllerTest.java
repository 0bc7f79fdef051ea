/*
 * Robolectric tests of SoundManager playback covering queued playlists, audio focus, player
 * release and muting. The shadow media player's info provider records every data source handed to
 * a media player in played, with each sound lasting 50 ms. The recorder listener keeps only STOP
 * states, and awaitStops advances the main looper clock until the expected number of stops
 * arrives. Tests build playlists from the controller's own builder, play them, then check focus
 * requests, the order of played sources, cleanup of the joined cache file, the final media player
 * state, and that muted playlists play nothing.
 */
package eu.rennorex.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.lordevia.sound.SoundManager;

import eu.rennorex.sound.player.AbstractSoundPlayer;
import eu.rennorex.sound.player.StateListener;
import eu.rennorex.sound.playlist.SoundFileBuilder;
import eu.rennorex.sound.playlist.SoundItem;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The theme sound controller of the sound manager: its queue, media players, audio focus and mute. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class AudioFocusSoundControllerTest {

	private CoyoteApplication application;
	/**
	 * Shadow used to read the last focus request and the last abandoned focus listener.
	 */
	private ShadowAudioManager audio;
	/** Every sound the media players were given, in order; each lasts 50 ms. */
	private final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
	/**
	 * Only STOP states are kept, so its size counts stopped playlists or players across the whole
	 * test.
	 */
	private final List<AbstractSoundPlayer.State> stops = Collections.synchronizedList(new ArrayList<AbstractSoundPlayer.State>());
	private final StateListener recorder = new StateListener() {
		@Override
		public void onStateChanged(AbstractSoundPlayer<?, ?> player, AbstractSoundPlayer.State state) {
			if (state == AbstractSoundPlayer.State.STOP) {
				stops.add(state);
			}
		}
	};

	/** The application's crash handler ends the process; the next test classes share this one. */
	@After
	public void removeCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Before
	public void setUp() {
		// The cast holds because @Config installs ICoyoteNewApplication as the application.
		application = (CoyoteApplication) RuntimeEnvironment.getApplication();
		audio = shadowOf((AudioManager) application.getSystemService(Context.AUDIO_SERVICE));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(50, 0);
		});
		// Fixes the directory that getSkinDir returns, against which theme sound paths are
		// compared.
		application.getThemeManager().setSkin("default");
	}

	/** Runs the clock until the given number of playlists has stopped. */
	private void awaitStops(int count) throws InterruptedException {
		// Advances up to 100 steps of 100 ms of looper time, with 20 ms of real sleep each; the
		// final check is exact, so extra stops also fail.
		for (int i = 0; i < 100 && stops.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(count, stops.size());
	}

	/**
	 * Starts from a copy of the controller's own playlist and appends each name through addText.
	 */
	private static SoundItem playlist(SoundController<?, ?> controller, String... sounds) {
		SoundItem item = (SoundItem) controller.createPlaylistBuilder().copyPlaylist();
		for (String sound : sounds) {
			SoundFileBuilder.addText(item, "", sound);
		}
		return item;
	}

	@Test
	public void queuedThemeAndFilePlaylistsPlayInTurnUnderAudioFocus() throws Exception {
		SoundManager controller = new SoundManager(application, AudioManager.STREAM_MUSIC, ".wav");
		SoundItem theme = playlist(controller, "Radar.wav", "Vitesse.wav");
		// a playlist of assets joined into one cache file
		SoundItem joined = playlist(controller, "map.properties", "traj.bin");
		// next returns the joined file's path; reset rewinds the item so playback starts from its
		// first entry.
		controller.newSoundFileBuilder().buildFile(joined, ".wav");
		File file = new File(joined.next());
		joined.reset();
		assertTrue(file.exists());

		// Both playlists are queued before the clock runs, so the second waits for the first to
		// stop.
		controller.play(theme, recorder);
		controller.play(joined, recorder);
		ShadowAudioManager.AudioFocusRequest focus = audio.getLastAudioFocusRequest();
		assertEquals(AudioManager.STREAM_MUSIC, focus.streamType);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, focus.durationHint);
		awaitStops(2);

		String skin = application.getThemeManager().getSkinDir();
		// Two theme sounds plus the one joined file make three; only the theme entries are
		// compared by path.
		assertEquals(3, played.size());
		assertEquals(DataSource.toDataSource(skin + "/Radar.wav"), played.get(0));
		assertEquals(DataSource.toDataSource(skin + "/Vitesse.wav"), played.get(1));
		// the joined file is played from its descriptor, then deleted
		assertFalse(file.exists());
		// Focus is abandoned with the same listener that requested it.
		assertEquals(focus.listener, audio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void pausedPlayerIsReleasedWhenStopped() throws Exception {
		// a sound long enough to be paused while it plays
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SoundManager controller = new SoundManager(application, AudioManager.STREAM_MUSIC, ".wav");
		AbstractSoundPlayer<?, ?> player = controller.createPlayer(playlist(controller, "Radar.wav"));
		player.addStateListener(recorder);
		player.play();
		MediaPlayer media = null;
		// Reads the private mediaPlayer field by reflection, polling up to 100 times at 20 ms
		// until it plays.
		for (int i = 0; i < 100 && (media == null || !media.isPlaying()); i++) {
			Thread.sleep(20);
			media = ReflectionHelpers.getField(player, "mediaPlayer");
		}
		player.pause();
		for (int i = 0; i < 100 && media.isPlaying(); i++) {
			Thread.sleep(20);
		}
		player.stop();
		awaitStops(1);
		// END is the media player state after release, so stopping a paused player must release
		// it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
	}

	@Test
	public void mutedPlaylistsPlayNothingAndTheQueueMovesOn() throws Exception {
		SoundManager controller = new SoundManager(application, AudioManager.STREAM_MUSIC, ".wav");
		// muted on the controller: no focus is taken
		controller.mute();
		controller.play(playlist(controller, "Radar.wav"), recorder);
		// A muted controller stops the playlist without playing it, and no focus request is ever
		// made.
		awaitStops(1);
		assertNull(audio.getLastAudioFocusRequest());
		// muted in the settings
		controller.unmute();
		application.getPreferences().setSoundMuteState(true);
		controller.play(playlist(controller, "Radar.wav", "Vitesse.wav"), recorder);
		// The count is cumulative: one stop from the first playlist plus one more, so the
		// settings-muted playlist ends as one stop.
		awaitStops(2);
		assertTrue(played.isEmpty());
	}
}
