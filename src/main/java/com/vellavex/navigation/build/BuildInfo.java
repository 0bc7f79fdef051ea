/*
 * Copies the build constants into instance fields, parsing the build number as an int, and formats
 * them as a bracketed, pipe-separated string.
 */
package com.vellavex.navigation.build;

/**
 * Provide details about the current build.
 */
public final class BuildInfo {
	public static final BuildInfo INSTANCE = new BuildInfo();
	
	public final String versionName;
	public final int buildNumber;
	public final String gitHash;
	public final String versionDetail;
	
	public BuildInfo()
	{
      this.versionName = BuildConstants.versionName;
      this.versionDetail = BuildConstants.versionDetail;
      this.gitHash = BuildConstants.gitHash;
		// parseInt throws NumberFormatException when build.number is missing or not numeric, and
		// INSTANCE is built at class initialization.
		this.buildNumber = Integer.parseInt(BuildConstants.buildNumber);
	}
	
	public String toString()
	{
      return "[" + versionName + "|" + buildNumber + "|" + gitHash + "|" + versionDetail + "]";
	}
}
