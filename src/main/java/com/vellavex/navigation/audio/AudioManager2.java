/*
 * Component holding the user-facing audio on/off flag and volume and pushing both into
 * AudioPlayer2. At startup it fetches its collaborators from the container and reads the saved
 * volume. Later calls toggle mute, react to an audio set change by resetting voices, refreshing
 * the route's TTS flag and deleting cached phrases, and forward the cache directory and setup
 * completion.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.persistence.PersistentProperties;
import com.vellavex.navigation.guidance.GuidanceModel;
import com.vellavex.navigation.guidance.PromptManager;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.audio.AudioFormat;
import com.priretia.javax.microedition.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioManager2 implements Component {
	private GuidanceModel audioSetRegistry;
	private PersistentProperties settings;
	private PhraseCache phraseCache;
	private boolean enabled = true;
	private int volume = 100;
	private AudioSourceFactory audioFileWriter;
	private AudioPlayer2 audioPlayer;

	@Override
	public final void startup(IocContainer context) {
		audioPlayer = context.get(AudioPlayer2.class);
		audioSetRegistry = context.get(GuidanceModel.class);
		settings = context.get(PersistentProperties.class);
		phraseCache = context.get(PhraseCache.class);
		audioFileWriter = context.get(AudioSourceFactory.class);
		
		// A non-numeric saved value makes parseInt throw NumberFormatException, a
		// RuntimeException, so the volume falls back to 100; any integer is passed on unchanged.
		try {
			String s = settings.getString("audio.volume", "100");
			volume = Integer.parseInt(s);
		} catch(RuntimeException y) {
			Log.warn(Log.AUDIO_MODEL, "unexpected", y);
			volume = 100;
		}
		
		audioPlayer.setVolume(volume);
		// enabled is still true on every startup, so the player starts unmuted; the mute state is
		// not read from settings.
		audioPlayer.setMute(!enabled);
	}

	/** {@inheritDoc}. */
	@Override
	public final void shutdown() {
	}

	public final void toggleMute() {
		// The flag is mirrored into the player and, when a route exists, into its TTS flag, so
		// both follow the same toggle.
		enabled = !enabled;
		audioPlayer.setMute(!enabled);
		
		PromptManager r = audioSetRegistry.getRoute();
		if (r != null) {
			r.ttsEnabled = enabled;
		}
	}
	
	public final boolean isEnabled() {
		return enabled;
	}

	public final void onAudioSetChanged() {
		Log.debug(Log.AUDIO_MODEL, "audio set changed...");
		// Voices are reset before the route re-reads its TTS setting, and phrase files cached for
		// the previous set are deleted; a delete failure is only logged.
		audioFileWriter.getVoices().reset();
		
		PromptManager r = audioSetRegistry.getRoute();
		if (r != null) {
			r.refreshTtsEnabled();
		}
		
		try {
			phraseCache.deleteAllPhrases();
		} catch (IOException ex) {
			Log.error(Log.AUDIO_MODEL, "Could not delete tts files", ex);
		}
	}

	public final void saveAudio(File f, AudioFormat af) {
		// Only forwards to the source factory; the player is not touched.
		audioFileWriter.setCacheDir(f, af);
	}
	
	public final void completeSetup() {
		audioPlayer.markSetupComplete();
	}
}
