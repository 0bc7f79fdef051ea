/*
 * Callback receiving the manager, theme name and night flag after each theme change.
 */
package com.fenlerix.theme;

public interface ThemeListener {
	public void onThemeChanged(ThemeManager manager, String theme, boolean night);	
}
