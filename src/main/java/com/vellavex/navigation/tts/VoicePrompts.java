/*
 * Holds spoken prompt fragments in two maps, one English and one French, each filled once by a
 * static initializer. Both are keyed by short ids for compass headings, distances, turns,
 * roundabout exits and arrival phrases. Both maps hold the same set of ids, so an id valid in one
 * is valid in the other. lookup reads only frenchPrompts, so English text is reached through the
 * public field directly.
 */
package com.vellavex.navigation.tts;

import java.util.HashMap;

/**
 * Voice prompt texts keyed by prompt id.
 */
public final class VoicePrompts {
	public static final HashMap<String,String> englishPrompts;
	static {
		englishPrompts = new HashMap<String,String>();
		// Punctuation is stored as an ordinary entry, so it is fetched by id like any other
		// fragment.
		englishPrompts.put( "comma", "," );
		// Status messages are full sentences ending with a period, unlike the lowercase fragments
		// further down.
		englishPrompts.put( "na", "Network unavailable." );
		englishPrompts.put( "no_gps", "GPS signal is not available." );
		englishPrompts.put( "recalculateroute", "Recalculating Route.");
		englishPrompts.put( "startnav", "" );
		
		// The id is c plus the compass initials: cn is north, cne is northeast, and so on for all
		// eight points.
		englishPrompts.put( "cn", "Head North" );
		englishPrompts.put( "cs", "Head South" );
		englishPrompts.put( "ce", "Head East" );
		englishPrompts.put( "cw", "Head West" );
		englishPrompts.put( "cne", "Head Northeast" );
		englishPrompts.put( "cnw", "Head Northwest" );
		englishPrompts.put( "cse", "Head Southeast" );
		englishPrompts.put( "csw", "Head Southwest" );
		englishPrompts.put("continue","Continue to follow");
		
		englishPrompts.put( "justahead", "Just-ahead" );
		englishPrompts.put( "now", "" );
		// Imperial steps are 2 miles, 1 mile, half and quarter; the metric ids below are 3 km, 2
		// km, 1 km, 600 m and 300 m, so the two systems use different sets of steps.
		englishPrompts.put( "mile2", "In 2 miles" );
		englishPrompts.put( "mile1", "In 1 mile" );
		englishPrompts.put( "quarter", "In a quarter mile" );
		englishPrompts.put( "half", "In a half mile" );
		//metric
		englishPrompts.put( "km3", "In 3 kilometers" );
		englishPrompts.put( "km2", "In 2 kilometers" );
		englishPrompts.put( "km1", "In 1 kilometer" );
		englishPrompts.put( "m600", "In 600 meters" );
		englishPrompts.put( "m300", "In 300 meters" );
		
		// Seven turn ids, ordered from sharp right through straight to sharp left, followed by
		// uturn.
		englishPrompts.put("sharpright", "Make a sharp right turn");
		englishPrompts.put("right", "Make a right turn" );
		englishPrompts.put("slightright", "Make a slight, right turn" );
		englishPrompts.put("straight", "Proceed straight");
		englishPrompts.put("slightleft", "Make a slight, left turn" );
		englishPrompts.put("left", "Make a left turn" );
		englishPrompts.put("sharpleft", "Make a sharp left turn" );
		englishPrompts.put("uturn", "Make a U-turn, if possible.");
		
		englishPrompts.put("then", "then" );
		//roundabout
		englishPrompts.put("rotary", "Enter the roundabout, then," );
		// Exit ordinals stop at o9, so an id such as o10 is absent and get returns null for it.
		englishPrompts.put("o1", "take the first exit");
		englishPrompts.put("o2", "take the second exit");
		englishPrompts.put("o3", "take the third exit");
		englishPrompts.put("o4", "take the fourth exit");
		englishPrompts.put("o5", "take the fifth exit");
		englishPrompts.put("o6", "take the sixth exit");
		englishPrompts.put("o7", "take the seventh exit");
		englishPrompts.put("o8", "take the eighth exit");
		englishPrompts.put("o9", "take the ninth exit");
		//ramps
		englishPrompts.put("onramp", "onto the ramp" );
		englishPrompts.put("onramp1", "" );
		englishPrompts.put("entermainroad", "" );
		//exits
		englishPrompts.put("takeexit", "Take exit" );
		englishPrompts.put("taketheexit", "Take the exit" );
		englishPrompts.put("exitleft", "Exit left");
		englishPrompts.put("exitright", "Exit right");
		englishPrompts.put("exitmainroad", "" );
		
		// Lowercase fragments written to follow an earlier phrase rather than open a sentence.
		englishPrompts.put("ontheleft", "on the left" );
		englishPrompts.put("ontheright", "on the right" );
		englishPrompts.put("stayon", "Stay on" );
		englishPrompts.put("goonto", "Go onto" );
		englishPrompts.put("tostayon", "to stay on" );
		englishPrompts.put("togoonto", "to go onto" );
		
		englishPrompts.put("currentroad", "the current road");
		
		// Keep and fork ids come in left/right pairs, like exitleft and exitright above.
		englishPrompts.put("keepleft", "Keep left" );
		englishPrompts.put("keepright", "Keep right" );
		englishPrompts.put("forkleft", "Keep left at the fork" );
		englishPrompts.put("forkright", "Keep right at the fork" );
		
		
		englishPrompts.put("abfahren", " " );
		englishPrompts.put("fahren", " " );
		// Noun phrases that combine with isleft, isright or the arrival phrases below.
		englishPrompts.put("destination", "your destination" );
		englishPrompts.put("waypoint", "your way point" );
		englishPrompts.put("isleft", "is on the left." );
		englishPrompts.put("isright", "is on the right." );
		// arrive and youwill have the same text, and youhave is the past-tense form.
		englishPrompts.put("arrive", "you will arrive at" );
		englishPrompts.put("youhave", "you have arrived at" );
		englishPrompts.put("youwill", "you will arrive at" );
	}
	
	/**
	 * Keyed exactly like englishPrompts, so the same ids select the French wording.
	 */
	public static final HashMap<String,String> frenchPrompts;
	static {
		frenchPrompts = new HashMap<String,String>();
		frenchPrompts.put( "comma", "," );
		frenchPrompts.put( "na", "Réseau indisponible." );
		frenchPrompts.put( "no_gps", "Signal GPS indisponible." );
		frenchPrompts.put( "recalculateroute", "Recalcul de l'itinéraire." );
		frenchPrompts.put( "startnav", "" );
		
		frenchPrompts.put( "cn", "En direction du nord" );
		frenchPrompts.put( "cs", "En direction du sud" );
		frenchPrompts.put( "ce", "En direction de l'est" );
		frenchPrompts.put( "cw", "En direction de l'ouest" );
		frenchPrompts.put( "cne", "En direction du nord-est" );
		frenchPrompts.put( "cnw", "En direction du nord-ouest" );
		frenchPrompts.put( "cse", "En direction du sud-est" );
		frenchPrompts.put( "csw", "En direction du sud-ouest" );
		frenchPrompts.put("continue","Continuez à suivre");
		
		frenchPrompts.put( "justahead", "Droit devant" );
		frenchPrompts.put( "now", ""  );
		frenchPrompts.put( "mile2", "Dans 2 miles" );
		frenchPrompts.put( "mile1", "In 1 mile" );
		frenchPrompts.put( "quarter", "En un quart de mile" );
		frenchPrompts.put( "half", "En un demi-mile" );
		//metric
		frenchPrompts.put( "km3", "Dans trois kilomètres" );
		frenchPrompts.put( "km2", "En deux kilomètres" );
		frenchPrompts.put( "km1", "Dans un kilomètre" );
		frenchPrompts.put( "m600", "Dans 600 mètres" );
		frenchPrompts.put( "m300", "Dans 300 mètres" );
		
		frenchPrompts.put("sharpright", "Prenez à droite" );
		frenchPrompts.put("right", "Prenez à droite" );
		frenchPrompts.put("slightright", "Prenez légèrement à droite" );
		frenchPrompts.put("straight", "Continuez tout droit" );
		frenchPrompts.put("slightleft", "Prenez légèrement à gauche" );
		frenchPrompts.put("left", "Prenez à gauche" );
		frenchPrompts.put("sharpleft", "Prenez à gauche" );
		frenchPrompts.put("uturn", "Faites demi-tour, dès que possible." );
		
		frenchPrompts.put("then", "puis" );
		//roundabout
		frenchPrompts.put("rotary", "Au rond-point," );
		frenchPrompts.put("o1", "prendre la première sortie" );
		frenchPrompts.put("o2", "prendre la deuxième sortie" );
		frenchPrompts.put("o3", "prendre la troisième sortie" );
		frenchPrompts.put("o4", "prendre la quatrième sortie" );
		frenchPrompts.put("o5", "prendre la cinquième sortie" );
		frenchPrompts.put("o6", "prendre la sixième sortie" );
		frenchPrompts.put("o7", "prendre la septième sortie" );
		frenchPrompts.put("o8", "prendre la huitième sortie" );
		frenchPrompts.put("o9", "prendre la neuvième sortie" );
		//ramps
		frenchPrompts.put("onramp", "sur la rampe" );
		frenchPrompts.put("onramp1", "" );
		frenchPrompts.put("entermainroad", "" );
		//exits
		frenchPrompts.put("takeexit", "Prendre la sortie");
		frenchPrompts.put("taketheexit", "Prendre la sortie");
		frenchPrompts.put("exitleft", "Sortez à gauche");
		frenchPrompts.put("exitright", "Sortez à droite");
		frenchPrompts.put("exitmainroad", "" );
				
				
		frenchPrompts.put("ontheleft", "à gauche" );
		frenchPrompts.put("ontheright", "à droite" );
		frenchPrompts.put("stayon", "Restez sur" );
		frenchPrompts.put("goonto", "Aller sur" );
		frenchPrompts.put("tostayon", "pour rester sur" );
		frenchPrompts.put("togoonto", "pour aller sur" );
		
		frenchPrompts.put("currentroad", "la route actuelle");
		
		frenchPrompts.put("keepleft", "Tenez la gauche" );
		frenchPrompts.put("keepright", "Tenez la droite" );
		frenchPrompts.put("forkleft", "Tenez la gauche à l'embranchement" );
		frenchPrompts.put("forkright", "Tenez la droite à l'embranchement" );

		
		frenchPrompts.put( "abfahren", "" );
		frenchPrompts.put( "fahren", "" );
		frenchPrompts.put( "destination", "votre destination" );
		frenchPrompts.put( "waypoint", "votre point de passage" );
		frenchPrompts.put( "isleft", "se trouve sur la gauche." );
		frenchPrompts.put( "isright", "se trouve sur la droite." );
		frenchPrompts.put( "arrive", "vous arriverez à" );
		frenchPrompts.put( "youhave", "vous êtes arrivés à" );
		frenchPrompts.put( "youwill", "vous arriverez à" );
	}
	
	/**
	 * Returns the French phrase for an id, or null when the id is not a key of frenchPrompts;
	 * englishPrompts is never consulted.
	 */
	public static String lookup(String key) {
		return frenchPrompts.get(key);
	}
}
