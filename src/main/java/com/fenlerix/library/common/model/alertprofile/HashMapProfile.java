/*
 * Keeps settings as strings in a private map and provides reads that convert each value to a type
 * and fall back to a caller-supplied default. Each read is synchronized on the instance, and
 * generateKey builds the composite keys used by subclasses.
 */
package com.fenlerix.library.common.model.alertprofile;

import java.util.HashMap;

public class HashMapProfile {

    private final HashMap<String, String> mMap = new HashMap<>();

    protected HashMapProfile() {
        super();
    }

    protected synchronized final String getStringValue(String key, String def) {
        String value = mMap.get(key);
        return (value == null) ? def : value;
    }

    protected synchronized final boolean getBooleanValue(String key, boolean def) {
        String value = mMap.get(key);
        // A present value other than "true" or "1" (case ignored), such as "yes", returns false
        // rather than the default.
        return (value == null) ? def : (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1"));
    }

    protected synchronized final int getIntValue(String key, int def) {
        String value = mMap.get(key);
        if (value != null) {
            try {
                // If parsing fails, def is left unchanged, so "12a" returns the caller's default.
                def = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                // Unparsable value: keep the default value
            }
        }

        return def;
    }

    /**
     * Produces baseName_countryCode_type; for example, (3, "DE", "X") gives "X_DE_3", and a null
     * countryCode is appended as the text "null".
     */
    protected static final String generateKey(int type, String countryCode, String baseName) {
        return new StringBuffer().append(baseName).append("_").append(countryCode).append("_").append(type).toString();
    }

}
