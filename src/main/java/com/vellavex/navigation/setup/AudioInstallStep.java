/*
 * Final setup step, which installs the voice audio described by the bundled /audio/audio.xml, or
 * skips it when a paid audio set is already present and the build is not new. Either way it clears
 * the setupWizard and navigator references on NavigationApp and then reports success to the
 * wizard's listener. After an install this happens in onComplete, the InstallCallback method.
 */
package com.vellavex.navigation.setup;

import com.vellavex.navigation.audio.AudioDownloadManager;
import com.vellavex.navigation.audio.AudioEntitlement;
import com.vellavex.navigation.audio.InstallCallback;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.main.NavigationApp;
import com.vellavex.resource.ResourceLoader;
import com.priretia.javax.microedition.util.Log;
import com.priretia.util.XmlElement;

import java.io.IOException;
import java.io.InputStream;

final class AudioInstallStep implements InstallCallback {

	final SetupWizard wizard;

	AudioInstallStep(final SetupWizard wizard) {
		this.wizard = wizard;
	}

	public final void start() {
		final NavigationApp app = IocContainer.getStatic(NavigationApp.class);
		// Loaded before the skip check, so a missing resource throws even when nothing is
		// installed.
		final XmlElement xml = AudioInstallStep.loadAudioXml();
		final boolean isUpdate = AudioEntitlement.hasPaidAudioSet() && !app.newBuild;
		if (isUpdate) {
			Log.debug(Log.SETUP_WIZARD, "   no need to install audio any more");
			// cleanup
			final NavigationApp navigationApp = IocContainer.getStatic(NavigationApp.class);
			navigationApp.setupWizard = null;
			navigationApp.navigator = null;
			finish();
		} else {
			Log.debug(Log.SETUP_WIZARD, "   install audios");
			final NavigationApp navigationApp = IocContainer.getStatic(NavigationApp.class);
			// An existing navigator is reused; this step is passed again to start as its callback.
			if (navigationApp.navigator == null) {
				navigationApp.navigator = new AudioDownloadManager(this);
			}
			Log.debug(Log.SETUP_WIZARD, "   install audios from file");
			IocContainer.getStatic(NavigationApp.class).navigator.start(xml, this);
		}
	}

	private void finish() {
		Log.debug(Log.SETUP_WIZARD, "   --> SUCCEEDED");
		wizard.listener.onSetupSucceeded();
	}

	private static XmlElement loadAudioXml() {
		final InputStream in = ResourceLoader.loadResource("/audio/audio.xml");
		// A missing resource and an IOException both surface as RuntimeException instead of
		// onSetupFailed.
		if (in==null) throw new RuntimeException("no audio.xml at /audio/audio.xml");
		try {
			final XmlElement xml = XmlElement.parse(in);
			in.close();
			return xml ;
		} catch (final IOException e) {
			throw new RuntimeException("no audio.xml", e);
		}
	}

	@Override
	public final void onComplete() {

		// cleanup
		final NavigationApp app = IocContainer.getStatic(NavigationApp.class);
		app.setupWizard = null;
		app.navigator = null;

		finish();
	}
}
