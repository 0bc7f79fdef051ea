/*
 * Sets both the process default Locale and the resources' configuration locale from one code,
 * mapping two special codes to Belgian locales.
 */
package com.fenlerix.android.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Modifies the locale.
 */
public final class LocaleSwitcher {

    public static void setLocale(String locale, Resources resources) {
        
        Configuration configuration = resources.getConfiguration();

		Locale primaryLocale;
		
		if ("FL".equalsIgnoreCase(locale)) {
			// "FL" maps to Dutch (Belgium)
			primaryLocale = new Locale("nl", "BE");
		} else if ("BE".equalsIgnoreCase(locale)) {
			// "BE" maps to French (Belgium).
			primaryLocale = new Locale("fr", "BE");
		} else {
			// Any other code serves as both language and country, so "de" gives de_DE; a null code
			// throws NullPointerException.
			primaryLocale = new Locale(locale.toLowerCase(), locale.toUpperCase());
		}
        
        Locale.setDefault(primaryLocale);
        configuration.locale = primaryLocale;
        
        resources.updateConfiguration(configuration, null);
    
    }
    
}
