package com.fenlerix.android.jump.install;

/**
 * Callbacks from AudioThemeInstaller.install; they arrive on the main thread.
 */
public interface AudioThemeInstallListener {
    void onInstalled();
    void onInstallFailed(String error);
}
