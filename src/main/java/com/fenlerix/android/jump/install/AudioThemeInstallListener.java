package com.fenlerix.android.jump.install;

/**
 * Result of AudioThemeInstaller.install: the default audio theme is installed, or why not.
 */
public interface AudioThemeInstallListener {
    void onInstalled();
    /**
     * error is the failing state name, or the asset path followed by the cause.
     */
    void onInstallFailed(String error);
}
