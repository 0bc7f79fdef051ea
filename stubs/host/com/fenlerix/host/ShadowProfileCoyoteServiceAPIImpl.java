package com.fenlerix.host;

import com.couchbase.lite.auth.BasicAuthenticator;
import com.fenlerix.library.common.listener.profile.ProfileManagerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native alert engine's profile manager side (library coyoteService) behind
 * com.fenlerix.android.app.library.CoyoteServiceAPIImpl: once it knows the profile user name, it
 * hands each profile manager listener the sync credentials, basic authentication with that user
 * name and the device id the engine was created with as password. A new user name is handed to
 * the listeners already added.
 */
@Implements(className = "com.fenlerix.android.app.library.CoyoteServiceAPIImpl", isInAndroidSdk = false)
public class ShadowProfileCoyoteServiceAPIImpl extends ShadowCoyoteServiceAPIImpl {

	private final List<ProfileManagerListener> profileListeners = new ArrayList<>();

	@Implementation
	protected int addProfileManagerListener(ProfileManagerListener listener) {
		profileListeners.add(listener);
		if (profileUsername != null) {
			listener.onCredentialsUpdated(credentials());
		}
		return 0;
	}

	@Implementation
	protected int removeProfileManagerListener(ProfileManagerListener listener) {
		profileListeners.remove(listener);
		return 0;
	}

	@Override
	@Implementation
	protected int setProfileManagerUsername(String username) {
		super.setProfileManagerUsername(username);
		for (ProfileManagerListener listener : new ArrayList<>(profileListeners)) {
			listener.onCredentialsUpdated(credentials());
		}
		return 0;
	}

	private BasicAuthenticator credentials() {
		return new BasicAuthenticator(profileUsername, configuration == null ? null : configuration.getDeviceId());
	}
}
