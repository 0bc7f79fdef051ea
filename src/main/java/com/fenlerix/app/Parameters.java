package com.fenlerix.app;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Liste des paramètres générique de l'application.
 */
@SuppressWarnings("serial")
public abstract class Parameters {

	/**
	 * Indique pour chaque identifiant de pays le code ISO du pays.
	 */
    protected static final Map<Integer, String> countryCodes = new HashMapNoConflict<Integer, String>() {{

    	// Id 0 maps to "NONE", which is the default country, so getCurrentCountryCode does not
    	// throw before a country is set.
    	put(0, "NONE");
        put(1, "FR"); //France
        put(2, "BE"); //Belgium
        put(8, "DE"); //Germany
        put(9, "AD"); //Andorra
        put(20, "AT"); //Austria
        put(43, "CA"); //Canada
        put(60, "HR"); //Croatia
        put(71, "ES"); //Spain
        put(73, "US"); //United Sates
        put(78, "FI"); //Finland
        put(85, "GR"); //Greece
        put(100, "HU"); //Hungary
        put(108, "IE"); //Ireland
        put(111, "IT"); //Italy
        put(126, "LI"); //Liechtenstein
        put(127, "LT"); //Lithuania
        put(128, "LU"); //Luxembourg
        put(160, "NO"); //Norway
        put(173, "NL"); //Netherlands
        put(177, "PL"); //Poland
        put(180, "PT"); //Portugal
        put(183, "RO"); //Romania

        put(184, "GB"); //United Kingdom
        put(185, "RU"); //Russian Federation
        put(210, "CH"); //Switzerland
        put(219, "CZ"); //Czech Republic
        put(182, "RE"); //Reunion
        put(209, "SE"); //Sweden
        put(205, "SI"); //Slovenia
        put(204, "SK"); //Slovakia
        put(232, "UA"); //Ukraine
    	put(47, "CN"); //China
    	put(37, "BG"); //Bulgaria
    	put(62, "DK"); //Denmark
    	put(84, "GI"); //Gibraltar
    	put(136, "MT"); //Malta
    	put(147, "MC"); //Monaco
    	put(191, "SM"); //San Marino
    	put(193, "VA"); //Vatican
    	put(230, "TR"); //Turkey
    }

        private static final long serialVersionUID = 3869923557669141116L;
    };

	/**
	 * Map de paramétres générique, Keys: identifiant parametre.
	 */
	protected final Map<Integer, ParameterValue> settings = new HashMapNoConflict<Integer, ParameterValue>() {{
		put(1, new ParameterValue("CONFIG_AGPS", 1));
		put(2, new ParameterValue("CONFIG_AUTO_SHUTDOWN", 5));
        put(3, new ParameterValue("CONFIG_RT_SERVER", 16));
        // This default must match the fallback in getRtServerPort.
        put(53, new ParameterValue("CONFIG_RT_SERVER_PORT", 48009)); /* port par défaut du serveur temps réel */
        put(10002, new ParameterValue("CONFIG_RT_SERVER_PATH", 0));
        put(51, new ParameterValue("CONFIG_RT_SERVER_METHOD", 2));
        put(4, new ParameterValue("CONFIG_DAY_NIGHT", 1));
        put(6, new ParameterValue("CONFIG_LOG_ACTIVATION", 0));
        put(7, new ParameterValue("CONFIG_CURRENT_COUNTRY", 0));
        put(8, new ParameterValue("CONFIG_GSM_MODE", 0));
        put(9, new ParameterValue("CONFIG_FIRST_START", 1)); // 1 = premier startup de l'application
        put(10, new ParameterValue("CONFIG_DEMO_MODE", 0));
        put(54, new ParameterValue("CONFIG_DEMO_SOUND_MODE", 1));
        put(11, new ParameterValue("CONFIG_DEMO_COUNTRY", -1));
        put(12, new ParameterValue("CONFIG_REPORT_ACCELERATION", 1));
        put(13, new ParameterValue("CONFIG_ACCELERATION_THRESHOLD", 30));
        put(14, new ParameterValue("CONFIG_ACCELERATION_SPEED_THRESHOLD", 20));
        put(15, new ParameterValue("CONFIG_DECELERATION_THRESHOLD", 50));
        put(16, new ParameterValue("CONFIG_DECELERATION_SPEED_THRESHOLD", 20));
        put(17, new ParameterValue("CONFIG_REPORTING", 0));
        put(21, new ParameterValue("CONFIG_SPEED_LIMIT_CHANGE_ACTIVATION", 1));
        put(22, new ParameterValue("CONFIG_TT_CORRECTION", 50));
        put(10011, new ParameterValue("CONFIG_SPEECH_WAKEUP_WORD_ACTIVATION", 1));
        put(23, new ParameterValue("CONFIG_DROWSINESS_MAXIMAL_DRIVING_TIME", 24));
        put(24, new ParameterValue("CONFIG_DROWSINESS_ACTIVITY_WEIGHT", 6));
        put(25, new ParameterValue("CONFIG_DROWSINESS_RISK_HOUR_WEIGHT", 6));
        put(26, new ParameterValue("CONFIG_POI_WS_URL", 4));//url du WS POI
        put(41, new ParameterValue("CONFIG_POI_WS_LOCATION_URL", 4));//url du WS localisation POI
        put(49, new ParameterValue("CONFIG_OTA_WS_URL", 4)); //url du WS OTA
        put(27, new ParameterValue("CONFIG_ECOGIZER_ACTIVATION", 0)); //activation de l'écogizer
        put(28, new ParameterValue("CONFIG_ECOGIZER_WEIGHT", 1395)); //poids du véhicule
        put(29, new ParameterValue("CONFIG_ECOGIZER_POWER", 143)); //puissance du véhicule
        put(30, new ParameterValue("CONFIG_ECOGIZER_CONSUME_STOP", 5)); //consommation moyenne arrêté
        put(31, new ParameterValue("CONFIG_ECOGIZER_CONSUME_MIXED", 45)); //consommation moyenne mixte
        put(32, new ParameterValue("CONFIG_ECOGIZER_CONSUME_EXTRA", 40)); //consommation moyenne extra urbain
        put(33, new ParameterValue("CONFIG_ECOGIZER_COEF_BASE", 1200)); //coefficient par défaut
        put(34, new ParameterValue("CONFIG_ECOGIZER_K_BASE", 700)); //constante par defaut
        put(35, new ParameterValue("CONFIG_ECOGIZER_CO2", 119)); //valeur émission co2 du véhicule
        put(36, new ParameterValue("CONFIG_ECOGIZER_NB_SHIFT", 6)); //nombre de vitesses du véhicule
        put(37, new ParameterValue("CONFIG_ECOGIZER_IDLE", 850)); //vitesse au ralenti du véhicule
        put(38, new ParameterValue("CONFIG_ECOGIZER_ENGINE_TYPE_VALUE", 75)); //type de moteur du véhicule
        put(39, new ParameterValue("CONFIG_ECOGIZER_VISIBILITY", 0)); //visibilité de l'écogizer
        put(40, new ParameterValue("CONFIG_GPS_SEUIL_PRECISION", 30));
        put(42, new ParameterValue("CONFIG_BT_AFFICHAGE", 1));
        put(10001, new ParameterValue("CONFIG_ARDEBUG_VISIBILITY", 0));
        put(50, new ParameterValue("CONFIG_DASHCAM_ACTIVATION", 1));
        put(10003, new ParameterValue("CONFIG_MAX_RECORDED_VIDEOS_NUMBER", 4));
        put(10004, new ParameterValue("CONFIG_AR_ACTIVATION", 1));
        put(10010, new ParameterValue("CONFIG_STI_ACTIVATION", 1));
        put(52, new ParameterValue("CONFIG_DASHCAM_AUTORECORD_THRESHOLD", 30));
        put(10012, new ParameterValue("CONFIG_MODE_MAP_ON_START", 0));
	}

        private static final long serialVersionUID = 2745203652927612783L;
	};

    public abstract boolean setBoolean(String key, boolean value);

    public abstract void setInt(String key, int value);

    public abstract int getInt(String key, int defaultValue);

    public abstract void setString(String key, String value);

    public abstract String getString(String key);

    public abstract void remove(String key);

    /**
	 * Donne le nom de la propriété associée à un identifiant.
	 */
	public final String getKeyName(int key) {
		// Returns null for an id that is not in the table.
		ParameterValue param = settings.get(key);
		return param == null ? null : param.text;
	}
	
	/**
	 * Donne l'identifiant auquel est associé un nom.
	 */
	public final int getIdByName(String name){
		int pid = -1;
		// HashMap order is unspecified, so if two entries share a name, either id may be returned.
		// Returns -1 when nothing matches.
		for (Map.Entry<Integer, ParameterValue> param : settings.entrySet()) {
			if (param.getValue().text.equals(name)) {
				pid = param.getKey();
				break;
			}
		}
		return pid;
	}

	/**
	 * Réinitialise les paramètres de debug des serveurs.
	 */
	public final void setDebugDefaults(){
		setString("CONFIG_DEBUG_RT_SERVER_HOST", "");
		setString("CONFIG_DEBUG_RT_SERVER_PATH", "");
		setInt("CONFIG_DEBUG_RT_SERVER_PORT", -1);
		setString("CONFIG_DEBUG_RT_SERVER_METHOD", "");
		setString("CONFIG_DEBUG_POI_WS_URL", "");
		setString("CONFIG_DEBUG_POI_WS_LOCATION_URL", "");
	}
	
	/**
	 * Retourne le nom du serveur real time à contacter.
	 */
	public final String getRtServerHost(){
		String server = getString("CONFIG_DEBUG_RT_SERVER_HOST");
		// A debug host stored as null or empty falls back to the configured server id, which is 16
		// by default.
		if (server == null || server.equals("")) {
			server = getServerHost(getInt("CONFIG_RT_SERVER", 16));
		}
		return server;
	}

    /**
     * Retourne le port du serveur real time à contacter.
     */
    public final int getRtServerPort() {
        int port = getInt("CONFIG_DEBUG_RT_SERVER_PORT", -1);
        // Any debug port of 0 or below, including the -1 reset value, falls back to the configured
        // port.
        if (port <= 0) {
            port = getInt("CONFIG_RT_SERVER_PORT", 48009);
        }
        return port;
    }

    public final String getRtServerPath() {
        String path = getString("CONFIG_DEBUG_RT_SERVER_PATH");
        if ((path == null) || path.equals("")) {
            // The result of this call is ignored. The path is always empty without a debug value.
            getInt("CONFIG_RT_SERVER_PATH", 0);
            path = "";
        }
        return path;
    }

	
	public final String getRtServerMethod(){
		String method = getString("CONFIG_DEBUG_RT_SERVER_METHOD");
		if (method == null || method.equals("")) {
			// Ids 0, 1 and 2 map to http, tcp and tcpka. Any other id gives null, which callers
			// must handle.
			switch(getInt("CONFIG_RT_SERVER_METHOD", 2)){
				case 2:
					method = "tcpka";
					break;
				case 1:
					method = "tcp";
					break;
				case 0:
					method = "http";
					break;
				default:
					method = null;
					break;
			}
		}
		
		return method;
	}

    /**
     * Retourne le code ISO du pays en cours.
     *
     * @return le code ISO sur 2 caractères (ex: "FR").
     */
    public final String getCurrentCountryCode() {
        String code = countryCodes.get(getInt("CONFIG_CURRENT_COUNTRY", 0));
        if (code == null) {
            // Reached when the stored id has no entry in countryCodes.
            throw new IllegalStateException("Unexpected country id " + getInt("CONFIG_CURRENT_COUNTRY", 0));
        }

        return code;
    }

    /**
     * Obtenir l'identifiant de pays associé à un code ISO.
     *
     * @param countryCode le code ISO du pays sur 2 caractères
     * @return l'identifiant associé à ce pays ou null si non trouvé
     */
    public static Integer getCountryId(String countryCode) {
        Integer country = null;
        Iterator<Map.Entry<Integer, String>> it = countryCodes.entrySet().iterator();
        // Stops at the first match. The comparison ignores case. Returns null when nothing
        // matches.
        while (it.hasNext() && country == null) {
            Map.Entry<Integer, String> current = it.next();
            // A null countryCode never matches, so the result is null.
            if (current.getValue().equalsIgnoreCase(countryCode)) {
                country = current.getKey();
            }
        }
        return country;
    }

    protected String getServerHost(int id) {
        switch (id) {
            // default is listed first but still only catches ids other than 13 to 16, which get
            // null.
            default:
                return null;
            case 13:
                return "dev.realtime.example";
            case 14:
                return "int.realtime.example";
            case 15:
                return "preprod.realtime.example";
            case 16:
                return "realtime.example";
        }
    }

    /**
     * HashMap dont la méthode <code>uniqPut</code> lève une <code>IllegalStateException</code>
     * si une valeur était déjà associée à la clef.
     * <p/>
     * Permet de détecter la redéfinition d'une clef déja définie plus haut.
     */
    static class HashMapNoConflict<K,V> extends HashMap<K, V> {
        private static final long serialVersionUID = -156946517928108838L;

        public V uniqPut(K key,V value ) {
            V old;
            // put runs before the check, so on a conflict the new value is already stored when the
            // exception is thrown. A key previously mapped to null is not detected.
            if ((old = put(key,value)) != null) {
                throw new IllegalStateException("key["+key.toString()+"] old["+old.toString()+"] " + "new["+value.toString()+"]");
            }
            return null;
        }

    }

}
