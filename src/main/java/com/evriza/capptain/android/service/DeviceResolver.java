package com.evriza.capptain.android.service;

import android.content.Context;

/**
 * Resolves which backend application a client package reports to: the appId configured in its
 * manifest (capptain:appId) or by its configuration call. Without one the package cannot be
 * enabled. Also names the backend's XMPP domain.
 */
public final class DeviceResolver {
	/** Domain of the backend's XMPP services (its push service is push.DOMAIN). */
	public static final String DOMAIN = "prod.example";

	private DeviceResolver() {
	}

	public static RegistrationResult resolve(Context context, String configuredId, String packageName, String signature) {
		RegistrationResult result = new RegistrationResult();
		// Order matters: a missing appId wins over a missing signature. appId is set only when
		// both are present; hardDisabled is never set here.
		if (configuredId == null || configuredId.length() == 0) {
			result.exception = new IllegalStateException("No capptain:appId configured for " + packageName);
		} else if (signature == null) {
			result.softDisabled = true;
		} else {
			result.appId = configuredId;
		}
		return result;
	}
}
