package com.vellavex.navigation.setup;

import com.vellavex.guidance.GuidanceAPIError;

/**
 * Receives the outcome of SetupWizard.start, called from the registration or audio step.
 */
public interface SetupListener {
	/**
	 * onSetupSucceeded gets called if setup has completed successfully.
	 */
	void onSetupSucceeded();

	/**
	 * onSetupFailed gets called if setup has failed
	 * 
	 * @param error the type of error.
	 */
	void onSetupFailed(GuidanceAPIError error);

}
