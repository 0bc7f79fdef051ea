/*
 * Server parameter set built on stored preferences. saveDefaults adds four parameter values keyed
 * by numeric id, then lets the base class save its own. getServerHost maps a server id to a host
 * name.
 */
package com.fenlerix.android.icoyote.app;

import android.content.Context;

import com.fenlerix.android.parameter.PreferencesParameters;
import com.fenlerix.app.ParameterValue;

final class RtServerParameters extends PreferencesParameters {

	RtServerParameters(Context context) {
		super(context);
	}

	@Override
	protected final void saveDefaults() {
		settings.put(40, new ParameterValue("CONFIG_GPS_SEUIL_PRECISION", 50));
		settings.put(3, new ParameterValue("CONFIG_RT_SERVER", 16));
		settings.put(51, new ParameterValue("CONFIG_RT_SERVER_METHOD", 2));
		settings.put(53, new ParameterValue("CONFIG_RT_SERVER_PORT", 48009));
		super.saveDefaults();
	}

	@Override
	protected final String getServerHost(int id) {
		switch (id) {
		case 13:
		case 14:
		case 15:
		case 16:
			return "jump.coyoterts.com";
		default:
			throw new IllegalStateException("getRTServerNameFromId unsupported id " + id);
		}
	}

}
