package com.evriza.capptain;

import java.util.Locale;

/**
 * The type of native push token supported by Capptain.
 */
public enum CapptainNativePushToken$Type 
{
	/**
	 * The order matters: ordinals are sent over the wire.
	 */
	C2DM,
	GCM,
	ADM;

	@Override
	public final String toString() {
		// The lower-case form uses Locale.US, so the result does not depend on the device locale,
		// for example "gcm".
		return this.name().toLowerCase(Locale.US);
	}
}
