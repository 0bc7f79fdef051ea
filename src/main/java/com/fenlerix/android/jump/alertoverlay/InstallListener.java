/*
 * Callbacks reporting the outcome of AssetInstaller's background install.
 */
package com.fenlerix.android.jump.alertoverlay;

public interface InstallListener {
    void onInstallSucceeded();
    void onInstallFailed();
}
