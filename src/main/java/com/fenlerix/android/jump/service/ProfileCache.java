/*
 * Keeps one in-memory copy of each of six alert and application profiles from the engine and swaps
 * a copy whenever the engine reports that profile as changed. loadProfiles takes the initial
 * copies and then registers this object as the listener for each profile name. After that,
 * onProfilesUpdated re-fetches only the profile whose name it receives. The getters and the update
 * callback synchronize on this instance, so a reader never sees a field while it is being
 * reassigned.
 */
package com.fenlerix.android.jump.service;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.library.common.listener.profile.UpdateProfileConfigListener;
import com.fenlerix.library.common.model.alertprofile.AlertAudioProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.profile.AppProfileModel;
import com.fenlerix.library.common.model.profile.UnlockProfileModel;

/**
 * Handles coyote application profile cache strategy.
 * 
 */
public final class ProfileCache implements UpdateProfileConfigListener {

    /**
     * Each field starts as a freshly built default profile, so the getters return a usable object
     * even if loadProfiles has not run yet; loadProfiles and onProfilesUpdated replace the whole
     * reference rather than changing the object in place.
     */
    private AlertDisplayProfile displayProfile = new AlertDisplayProfile();
    private AlertMapDisplayProfile mapDisplayProfile = new AlertMapDisplayProfile();
    private AlertAudioProfile audioProfile = new AlertAudioProfile();
    private UnlockProfileModel unlockProfile = new UnlockProfileModel();
    private AppProfileModel appProfile = new AppProfileModel();
    private AlertDeclarationProfile declarationProfile = new AlertDeclarationProfile();

    /**
     * Loads profiles from engine and registers for future updates.
     */
	public void loadProfiles() {
		// Fetches every profile once from the engine facade, replacing the default instances,
		// before registering for updates.
		final CoyoteServiceFacade engine = CoyoteApplication.getInstance().getEngine();

		displayProfile = engine.getDisplayProfile();
		mapDisplayProfile = engine.getMapDisplayProfile();
		audioProfile = engine.getAudioProfile();
        unlockProfile = engine.getUnlockProfile();
        appProfile = engine.getAppProfile();
        declarationProfile = engine.getDeclarationProfile();

		// The names registered here must match the literals tested in onProfilesUpdated; a name
		// registered without a matching branch would deliver updates that are silently ignored.
		engine.registerProfileConfigListener("AlertDisplayConfig", this);
		engine.registerProfileConfigListener("AlertMapDisplayConfig", this);
		engine.registerProfileConfigListener("AlertAudioConfig", this);
        engine.registerProfileConfigListener("UnlockConfig", this);
        engine.registerProfileConfigListener("AppConfig", this);
        engine.registerProfileConfigListener("AlertDeclarationConfig", this);
	}

	/**
	 * Returns current alert display profile.
	 * 
	 * @return alert display profile.
	 */
	public synchronized AlertDisplayProfile getAlertDisplayProfile() {
		// Returns the cached reference itself, so callers share the same profile object until the
		// next update replaces it.
		return displayProfile;
	}

	/**
	 * Returns current alert map display profile.
	 * 
	 * @return map display profile.
	 */
	public synchronized AlertMapDisplayProfile getAlertMapDisplayProfile() {
		return mapDisplayProfile;
	}

    /**
     * Returns current unlock profile.
     *
     * @return unlock profile.
     */
    public synchronized UnlockProfileModel getUnlockProfileModel() {
        return unlockProfile;
    }
	
	/**
	 * Returns current alert audio profile.
	 * 
	 * @return alert audio profile.
	 */
	public synchronized AlertAudioProfile getAlertAudioProfile() {
		return audioProfile;
	}

    /**
     * Returns current app profile model
     * @return app profile
     */
    public synchronized AppProfileModel getAppProfileModel() {
        return appProfile;
    }
	
	/**
     * Returns current declaration profile
     * @return declaration profile
     */
    public synchronized AlertDeclarationProfile getAlertDeclarationProfile() {
        return declarationProfile;
    }

	/**
	 * Runs under the same monitor as the getters, so a getter call waits until the reassignment
	 * finishes and then sees the new reference.
	 */
	@Override
	public synchronized void onProfilesUpdated(String profileName) {
            // Names are compared without regard to case, so "unlockconfig" also matches; an
            // unknown or null name matches no branch and leaves every cached profile unchanged.
            if ("UnlockConfig".equalsIgnoreCase(profileName)) {
                unlockProfile = CoyoteApplication.getInstance().getEngine().getUnlockProfile();
            } else if ("AlertDisplayConfig".equalsIgnoreCase(profileName)) {
                displayProfile = CoyoteApplication.getInstance().getEngine().getDisplayProfile();
            } else if ("AlertMapDisplayConfig".equalsIgnoreCase(profileName)) {
                mapDisplayProfile = CoyoteApplication.getInstance().getEngine().getMapDisplayProfile();
            } else if ("AlertAudioConfig".equalsIgnoreCase(profileName)) {
                audioProfile = CoyoteApplication.getInstance().getEngine().getAudioProfile();
            } else if ("AppConfig".equalsIgnoreCase(profileName)) {
                appProfile = CoyoteApplication.getInstance().getEngine().getAppProfile();
            } else if ("AlertDeclarationConfig".equalsIgnoreCase(profileName)) {
                declarationProfile = CoyoteApplication.getInstance().getEngine().getDeclarationProfile();
            }
    }

}
