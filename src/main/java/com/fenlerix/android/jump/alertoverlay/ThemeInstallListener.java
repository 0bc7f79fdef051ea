/*
 * Callbacks reporting theme selection, successful installation and installation errors.
 */
package com.fenlerix.android.jump.alertoverlay;

public interface ThemeInstallListener {
    void onThemeSelected(String themeName);
    void onThemeInstalled();
    void onThemeError(String message);
}
