package com.evriza.capptain.android.sdk;

/**
 * The name an activity is reported under: its class's simple name without an "Activity" suffix.
 */
public final class ActivityNameResolver {
	private ActivityNameResolver() {
	}

	public static String getActivityName(Class<?> activityClass) {
		String name = activityClass.getSimpleName();
		// The length check leaves a class named just "Activity" unchanged. MainActivity gives
		// Main.
		if (name.endsWith("Activity") && name.length() > "Activity".length()) {
			name = name.substring(0, name.length() - "Activity".length());
		}
		return name;
	}
}
