/*
 * Provides localized navigation labels. Each enum constant is a text key, and get(locale, key)
 * finds a per-locale EnumMap through localeTables and returns the stored string. The static
 * initializer fills every table once, before get can run, and nothing in the class changes them
 * afterwards. A locale with no table raises IllegalArgumentException. A key missing from an
 * existing table yields a placeholder of the form <locale:key> and logs a warning.
 */
package com.vellavex.navigation.i18n;

import com.priretia.javax.microedition.util.Log;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text data structure for i18n needs. A table is maintained for each locale
 * and populated in the static code block below. The localeTables Map is used
 * during lookups to find the locale specific table. If the requested locale is
 * not supported an exception is thrown. When a table does not contain a
 * requested key, a default value containing the locale and key is returned.
 */

public enum StaticI18N {

    // re-routing labels
    RT_REROUTING_BOTTOM,
    /**
     * No table below stores this key, so get returns the placeholder for it in every locale:
     * get("de-DE", RT_REROUTING_TOP) gives "<de-DE:RT_REROUTING_TOP>".
     */
    RT_REROUTING_TOP,
    
    // turn-by-turn labels
    RT_CURRENT_DEFAULT,
    RT_NEXT_DEFAULT,
    RT_EXIT_LABEL,
    
    // direction label keys
    RT_NEAR,
    RT_TO,
    RT_ON,
    
    // compass bearing strings
    RT_DIR_0,
    /**
     * The RT_DIR_ constants step by 45 up to 315, and each table maps them in order to the eight
     * compass points, starting at north and going clockwise, as the en-US values N, NE, E, SE, S,
     * SW, W, NW show.
     */
    RT_DIR_45,
    RT_DIR_90,
    RT_DIR_135,
    RT_DIR_180,
    RT_DIR_225,
    RT_DIR_270,
    RT_DIR_315;
    
    /**
     * Lists exactly the five locale codes registered in localeTables, hyphenated as get expects;
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> LOCALE_LIST = Arrays.asList(new String[]{
        "en-US",
        "de-DE",
        "fr-FR",
        "es-ES",
        "zh-CN"
    });
    
    /**
     * Matches the locale string exactly, so "en_US" or "en-us" finds no table and get throws.
     */
    private static final Map<String,EnumMap<StaticI18N,String>> localeTables = new HashMap<String,EnumMap<StaticI18N,String>>();
    
    /**
     * EnumMap accepts only StaticI18N keys and keeps its entries in enum declaration order.
     */
    private static final EnumMap<StaticI18N,String> enTable = new EnumMap<StaticI18N,String>(StaticI18N.class);
    private static final EnumMap<StaticI18N,String> deTable = new EnumMap<StaticI18N,String>(StaticI18N.class);
    private static final EnumMap<StaticI18N,String> frTable = new EnumMap<StaticI18N,String>(StaticI18N.class);
    private static final EnumMap<StaticI18N,String> esTable = new EnumMap<StaticI18N,String>(StaticI18N.class);
    private static final EnumMap<StaticI18N,String> zhTable = new EnumMap<StaticI18N,String>(StaticI18N.class);

    static {
        // en-US static strings
        enTable.put(RT_REROUTING_BOTTOM, "On current road");
        enTable.put(RT_CURRENT_DEFAULT, "<current street>");
        enTable.put(RT_NEXT_DEFAULT, "<next street>");
        enTable.put(RT_EXIT_LABEL, "Exit");
        enTable.put(RT_NEAR, "near");
        enTable.put(RT_TO, "onto");
        enTable.put(RT_ON, "on");
        enTable.put(RT_DIR_0, "N");
        enTable.put(RT_DIR_45, "NE");
        enTable.put(RT_DIR_90, "E");
        enTable.put(RT_DIR_135, "SE");
        enTable.put(RT_DIR_180, "S");
        enTable.put(RT_DIR_225, "SW");
        enTable.put(RT_DIR_270, "W");
        enTable.put(RT_DIR_315, "NW");
        // A table becomes visible to get only once it is put here.
        localeTables.put("en-US", enTable);

        // fr_FR static strings
        frTable.put(RT_REROUTING_BOTTOM, "Route courante");
        frTable.put(RT_CURRENT_DEFAULT, "<rue courante>");
        frTable.put(RT_NEXT_DEFAULT, "<prochaine rue>");
        frTable.put(RT_EXIT_LABEL, "Sortie");
        frTable.put(RT_NEAR, "proche");
        frTable.put(RT_TO, "sur");
        frTable.put(RT_ON, "sur");
        frTable.put(RT_DIR_0, "N");
        frTable.put(RT_DIR_45, "NE");
        frTable.put(RT_DIR_90, "E");
        frTable.put(RT_DIR_135, "SE");
        frTable.put(RT_DIR_180, "S");
        frTable.put(RT_DIR_225, "SW");
        frTable.put(RT_DIR_270, "W");
        frTable.put(RT_DIR_315, "NW");
        localeTables.put("fr-FR", frTable);
        
        // de_DE static strings
        deTable.put(RT_REROUTING_BOTTOM, "Auf aktueller Straße");
        deTable.put(RT_CURRENT_DEFAULT, "<Aktuelle Straße>");
        deTable.put(RT_NEXT_DEFAULT, "<nächste Straße>");
        deTable.put(RT_EXIT_LABEL, "Ausfahrt");
        deTable.put(RT_NEAR, "in der Nähe von");
        deTable.put(RT_TO, "in Richtung");
        deTable.put(RT_ON, "auf");
        deTable.put(RT_DIR_0, "N");
        deTable.put(RT_DIR_45, "NO");
        deTable.put(RT_DIR_90, "O");
        deTable.put(RT_DIR_135, "SO");
        deTable.put(RT_DIR_180, "S");
        deTable.put(RT_DIR_225, "SW");
        deTable.put(RT_DIR_270, "W");
        deTable.put(RT_DIR_315, "NW");
        localeTables.put("de-DE", deTable);
        
        // fr static strings
        frTable.put(RT_REROUTING_BOTTOM, "À la route actuelle");
        // These puts reuse frTable, which already holds the French entries above, so each replaces
        // the value for the same key; get returns these values for fr-FR, for example "O" rather
        // than "W" for RT_DIR_270.
        frTable.put(RT_CURRENT_DEFAULT, "<la route actuelle>");
        frTable.put(RT_NEXT_DEFAULT, "<la route suivante>");
        frTable.put(RT_EXIT_LABEL, "Sortie");
        frTable.put(RT_NEAR, "à côté de");
        frTable.put(RT_TO, "à");
        frTable.put(RT_ON, "sur");
        frTable.put(RT_DIR_0, "N");
        frTable.put(RT_DIR_45, "NE");
        frTable.put(RT_DIR_90, "E");
        frTable.put(RT_DIR_135, "SE");
        frTable.put(RT_DIR_180, "S");
        frTable.put(RT_DIR_225, "SO");
        frTable.put(RT_DIR_270, "O");
        frTable.put(RT_DIR_315, "NO");
        // Putting the same table again under fr-FR replaces the entry with the identical object,
        // so lookups are unchanged.
        localeTables.put("fr-FR", frTable);
   
        // es-ES static strings
        esTable.put(RT_REROUTING_BOTTOM, "A la carretera actual");
        esTable.put(RT_CURRENT_DEFAULT, "<la carretera actual>");
        esTable.put(RT_NEXT_DEFAULT, "<la siguiente carretera>");
        esTable.put(RT_EXIT_LABEL, "Salida");
        esTable.put(RT_NEAR, "junto a");
        esTable.put(RT_TO, "a");
        esTable.put(RT_ON, "en");
        esTable.put(RT_DIR_0, "N");
        esTable.put(RT_DIR_45, "NE");
        esTable.put(RT_DIR_90, "E");
        esTable.put(RT_DIR_135, "SE");
        esTable.put(RT_DIR_180, "S");
        esTable.put(RT_DIR_225, "SO");
        esTable.put(RT_DIR_270, "O");
        esTable.put(RT_DIR_315, "NO");
        localeTables.put("es-ES", esTable);
     
        // zh-CN static strings
        zhTable.put(RT_REROUTING_BOTTOM, "在当前的路上");
        zhTable.put(RT_CURRENT_DEFAULT, "<当前街道>");
        zhTable.put(RT_NEXT_DEFAULT, "<下一街道>");
        zhTable.put(RT_EXIT_LABEL, "出口");
        zhTable.put(RT_NEAR, "靠近");
        zhTable.put(RT_TO, "");
        zhTable.put(RT_ON, "");
        zhTable.put(RT_DIR_0, "北");
        zhTable.put(RT_DIR_45, "东北");
        zhTable.put(RT_DIR_90, "东");
        zhTable.put(RT_DIR_135, "东南");
        zhTable.put(RT_DIR_180, "南");
        zhTable.put(RT_DIR_225, "西南");
        zhTable.put(RT_DIR_270, "西");
        zhTable.put(RT_DIR_315, "西北");
        localeTables.put("zh-CN", zhTable);
    }

    /**
     * Logs every request as a warning, then resolves the locale table and the key in two steps; a
     * null locale also finds no table and throws.
     */
    public static final String get(
            String locale,
            StaticI18N key){
        Log.warn( Log.LEGACY_I18N, "StaticI18N get "+key+" for locale "+locale);
        String text = null;
        EnumMap<StaticI18N,String> map = localeTables.get(locale);
        if( map != null ){
            text = map.get(key);
            // A missing key does not throw: with "es-ES" and RT_REROUTING_TOP the result is
            // "<es-ES:RT_REROUTING_TOP>", so a known locale always yields a non-null string.
            if( text == null ){
                Log.warn( Log.LEGACY_I18N, "Missing i18n key "+key+" for locale "+locale );
                text = "<"+locale+":"+key+">";
            }
        } else {
            // An unknown locale is treated as a caller error rather than a fallback case, and the
            // message quotes the code that was passed.
            throw new IllegalArgumentException( "Invalid locale '"+locale+"'" );
        }
        return text;
    }
    
      
}
