/*
 * Runs the setup sequence: if the stored credentials are complete it goes straight to the audio
 * install step, otherwise it starts registration, whose callback moves on to the audio step on
 * success. Both paths report the result through the listener field, which start sets first.
 * startup must run before start so the stores and the manager are injected.
 */
package com.vellavex.navigation.setup;

import com.vellavex.navigation.audio.AudioEntitlement;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.login.CredentialStore;
import com.vellavex.navigation.login.Credentials;
import com.vellavex.navigation.login.LoginManager;
import com.priretia.javax.microedition.util.Log;

/**
 * Registers the user when no complete credentials are stored, then installs the audios as needed.
 */
public class SetupWizard implements Component {

	private CredentialStore credentialStore;
	private AudioEntitlement audioEntitlement;
	private LoginManager loginManager;
	/**
	 * Package-private because AudioInstallStep and RegistrationListener call it with the outcome.
	 */
	SetupListener listener;

	@Override
	public final void startup(IocContainer iocContainer) {
		credentialStore = iocContainer.get(CredentialStore.class);
		audioEntitlement = iocContainer.get(AudioEntitlement.class);
		loginManager = iocContainer.get(LoginManager.class);
	}

	@Override
	public final void shutdown() {
	}

	public final void start(SetupListener listener) {
		Log.info(Log.SETUP_WIZARD, "starting setup wizard");
		this.listener = listener;
		Log.info(Log.SETUP_WIZARD, "startRegistrationStep");
		final RegistrationListener registrationListener = new RegistrationListener(this);
		// load reads the cached or persisted pair, so a device that registered before skips
		// straight to the audio step.
		final Credentials credentials = credentialStore.load();
		if (credentials.complete) {
			Log.debug(Log.SETUP_WIZARD, "   (1) start voice now");
			Log.info(Log.SETUP_WIZARD, "startVoiceStep");
			final AudioInstallStep audioInstallStep = new AudioInstallStep(this);
			audioInstallStep.start();
			Log.info(Log.SETUP_WIZARD, "endVoiceStep");
		} else {
			Log.debug(Log.SETUP_WIZARD, "   (2) sendRegisterSMS");
			loginManager.register(registrationListener);
		}
		Log.info(Log.SETUP_WIZARD, "endRegistrationStep");
	}

}
