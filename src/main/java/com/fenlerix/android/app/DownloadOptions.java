/*
 * Holds three private download flags with defaults: no forced full download, with mobile data and
 * roaming allowed.
 */
package com.fenlerix.android.app;

public final class DownloadOptions {

	private boolean forceFullDownload = false;
	private boolean allowMobileData = true;
	private boolean allowRoaming = true;

}
