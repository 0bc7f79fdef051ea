package com.rennorex.storage;

/**
 * Relative names of the application's directories and files under the storage root. The
 * application sets them when it is created; the path provider resolves them.
 */
public final class StoragePaths {

	/**
	 * Each field stays null until the application sets it, so read them only after that.
	 */
	public static String rootDir;
	public static String themeDir;
	public static String guidanceAudioThemeDir;
	public static String coyoteAudioThemeDir;
	public static String debugDir;
	public static String tilesDir;
	public static String trajectoryFile;
	public static String databaseDir;
	public static String profileDir;
	public static String mapsDir;
	public static String speedLimitsDir;
	public static String speedLimitFullPatchesDir;
	public static String speedLimitIncrementalPatchesDir;
	public static String pendingDatabaseDir;
	public static String doneDatabaseDir;
	public static String pendingSpeedLimitPatchesDir;
	public static String doneSpeedLimitPatchesDir;
	public static String drowsinessDir;
	public static String settingsDir;
	public static String pendingCartoDir;
	public static String doneCartoDir;
	public static String pendingThemeDir;
	public static String doneThemeDir;
	public static String pendingAudioThemeDir;
	public static String doneAudioThemeDir;
	public static String destinationsFile;
	public static String nativeCrashReportDir;
}
