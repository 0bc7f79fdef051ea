/*
 * Connects registration results to the setup wizard: success moves on to the audio install step,
 * while missing credentials and a voucher answer both fail setup as not authorized. Server errors
 * are mapped by code to a GuidanceAPIError before the wizard's listener is told.
 */
package com.vellavex.navigation.setup;

import com.vellavex.guidance.GuidanceAPIError;
import com.vellavex.navigation.login.RegistrationCallback;
import com.priretia.javax.microedition.util.Log;

final class RegistrationListener implements RegistrationCallback {

	final SetupWizard wizard;

	RegistrationListener(final SetupWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public final void onMissingCredentials() {
		wizard.listener.onSetupFailed(
				GuidanceAPIError.SETUP_FAILED_REGISTRATION_NOT_AUTHORIZED);
	}

	@Override
	public final void onRegistered() {
		Log.info(Log.SETUP_WIZARD, "startVoiceStep");
		// A new step is created for each success, and it reports to the same wizard listener.
		final AudioInstallStep audioInstallStep = new AudioInstallStep(wizard);
		audioInstallStep.start();
		Log.info(Log.SETUP_WIZARD, "endVoiceStep");
	}

	@Override
	public final void onVoucherRegistered() {
		wizard.listener.onSetupFailed(
				GuidanceAPIError.SETUP_FAILED_REGISTRATION_NOT_AUTHORIZED);
	}

	@Override
	public final void onServerError(final int code, final String message) {
		Log.info(Log.SETUP_WIZARD, "serverError [" + code + "] " + message);
		final GuidanceAPIError error;
		// 611 and 613 both map to NOT_AUTHORIZED; any other unlisted code is logged and reported
		// as a protocol error.
		switch (code) {
		case 600:
			error = GuidanceAPIError.SETUP_FAILED_REGISTRATION_SERVER_ERROR;
			break;
		case 601:
			error = GuidanceAPIError.SETUP_FAILED_REGISTRATION_NETWORK;
			break;
		case 602:
			error = GuidanceAPIError.SETUP_FAILED_REGISTRATION_ACCESS_DENIED;
			break;
		case 611:
			error = GuidanceAPIError.SETUP_FAILED_REGISTRATION_NOT_AUTHORIZED;
			break;
		case 613:
			error = GuidanceAPIError.SETUP_FAILED_REGISTRATION_NOT_AUTHORIZED;
			break;
		case 305:
			// 305 does not fail the setup
			return;
		default:
			Log.error(Log.SETUP_WIZARD, "serverError called with unknown error code " + code);
			error = GuidanceAPIError.SETUP_FAILED_REGISTRATION_PROTOCOL_ERROR;
			break;
		}
		wizard.listener.onSetupFailed(error);
	}

}
