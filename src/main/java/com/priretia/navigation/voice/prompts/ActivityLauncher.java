/*
 * Builds two static, read-only-by-convention lookup structures of voice prompt keywords when the
 * class is first loaded: a sorted String array and a Hashtable that maps each keyword to itself.
 * The class has no instance members, so callers use only the two static fields. The array and the
 * map are filled from separate literal lists, so any keyword added, removed or renamed must be
 * changed in both places to keep them the same.
 */
package com.priretia.navigation.voice.prompts;

import java.util.Hashtable;

/**
 * Declared final with no members besides the static fields and their initializer.
 */
public final class ActivityLauncher {

    /* voice prompt keywords, in alphabetical order */
    public static final String[] keywords;
    
    /**
     * Maps each keyword to itself.
     */
    public static final Hashtable keywordMap;

    static {
        // Seventy-three entries, kept in ascending String.compareTo order, so Arrays.binarySearch
        // finds them. For example "no_gps" sorts before "now" because '_' (95) is lower than 'w'
        // (119), and "m300" sorts before "mile1" because '3' is lower than 'i'. A new entry placed
        // out of order would break such searches.
        keywords = new String[] {
        	"abfahren",
        	"arrive",
        	"ce",
        	"cn",
        	"cne",
        	"cnw",
        	"comma",
        	"continue",
        	"cs",
        	"cse",
        	"csw",
        	"currentroad",
        	"cw",
        	"destination",
        	"entermainroad",
        	"exitleft",
        	"exitmainroad",
        	"exitright",
        	"fahren",
        	"forkleft",
        	"forkright",
        	"goonto",
        	"half",
        	"isleft",
        	"isright",
        	"justahead",
        	"keepleft",
        	"keepright",
        	"km1",
        	"km2",
        	"km3",
        	"left",
        	"m300",
        	"m600",
        	"mile1",
        	"mile2",
        	"na",
        	"no_gps",
        	"now",
        	"o1",
        	"o2",
        	"o3",
        	"o4",
        	"o5",
        	"o6",
        	"o7",
        	"o8",
        	"o9",
        	"onramp",
        	"onramp1",
        	"ontheleft",
        	"ontheright",
        	"quarter",
        	"recalculateroute",
        	"right",
        	"rotary",
        	"rotthru",
        	"sharpleft",
        	"sharpright",
        	"slightleft",
        	"slightright",
        	"startnav",
        	"stayon",
        	"straight",
        	"takeexit",
        	"taketheexit",
        	"then",
        	"togoonto",
        	"tostayon",
        	"uturn",
        	"waypoint",
        	"youhave",
        	"youwill"
        };

        // Raw Hashtable, so get returns Object and callers must cast to String; its methods are
        // synchronized, so lookups from several threads share one lock.
        keywordMap = new Hashtable();

        // Each key and value are the same interned literal, so a lookup turns any equal String
        // into that single keyword instance, and a null result means the word is not a keyword.
        keywordMap.put("abfahren", "abfahren");
        keywordMap.put("arrive", "arrive");
        keywordMap.put("ce", "ce");
        keywordMap.put("cn", "cn");
        keywordMap.put("cne", "cne");
        keywordMap.put("cnw", "cnw");
        keywordMap.put("comma", "comma");
        keywordMap.put("continue", "continue");
        keywordMap.put("cs", "cs");
        keywordMap.put("cse", "cse");
        keywordMap.put("csw", "csw");
        keywordMap.put("currentroad", "currentroad");
        keywordMap.put("cw", "cw");
        keywordMap.put("destination", "destination");
        keywordMap.put("entermainroad", "entermainroad");
        keywordMap.put("exitleft", "exitleft");
        keywordMap.put("exitmainroad", "exitmainroad");
        keywordMap.put("exitright", "exitright");
        keywordMap.put("fahren", "fahren");
        keywordMap.put("forkleft", "forkleft");
        keywordMap.put("forkright", "forkright");
        keywordMap.put("goonto", "goonto");
        keywordMap.put("half", "half");
        keywordMap.put("isleft", "isleft");
        keywordMap.put("isright", "isright");
        keywordMap.put("justahead", "justahead");
        keywordMap.put("keepleft", "keepleft");
        keywordMap.put("keepright", "keepright");
        keywordMap.put("km1", "km1");
        keywordMap.put("km2", "km2");
        keywordMap.put("km3", "km3");

        // Entries continue in the same alphabetical order as the array, which makes it easy to
        // check the two lists against each other.
        keywordMap.put("left", "left");
        keywordMap.put("m300", "m300");
        keywordMap.put("m600", "m600");
        keywordMap.put("mile1", "mile1");
        keywordMap.put("mile2", "mile2");
        keywordMap.put("na", "na");
        keywordMap.put("no_gps", "no_gps");
        keywordMap.put("now", "now");
        keywordMap.put("o1", "o1");
        keywordMap.put("o2", "o2");
        keywordMap.put("o3", "o3");
        keywordMap.put("o4", "o4");

        // The o1 to o9 keys, like every other key here, are stored exactly as spelled, so matching
        // is case-sensitive and "O1" would not be found.
        keywordMap.put("o5", "o5");
        keywordMap.put("o6", "o6");
        keywordMap.put("o7", "o7");
        keywordMap.put("o8", "o8");
        keywordMap.put("o9", "o9");
        keywordMap.put("onramp", "onramp");
        keywordMap.put("onramp1", "onramp1");
        keywordMap.put("ontheleft", "ontheleft");
        keywordMap.put("ontheright", "ontheright");
        keywordMap.put("quarter", "quarter");
        keywordMap.put("recalculateroute", "recalculateroute");
        keywordMap.put("right", "right");
        keywordMap.put("rotary", "rotary");
        keywordMap.put("rotthru", "rotthru");
        keywordMap.put("sharpleft", "sharpleft");
        keywordMap.put("sharpright", "sharpright");

        // Hashtable.put replaces the value for a repeated key, so a duplicate line here would
        // leave the map size unchanged instead of failing.
        keywordMap.put("slightleft", "slightleft");
        keywordMap.put("slightright", "slightright");
        keywordMap.put("startnav", "startnav");
        keywordMap.put("stayon", "stayon");
        keywordMap.put("straight", "straight");
        keywordMap.put("takeexit", "takeexit");

        keywordMap.put("taketheexit", "taketheexit");
        keywordMap.put("then", "then");
        keywordMap.put("togoonto", "togoonto");
        keywordMap.put("tostayon", "tostayon");
        keywordMap.put("uturn", "uturn");
        keywordMap.put("waypoint", "waypoint");
        keywordMap.put("youhave", "youhave");
        // After this last put the map holds 73 entries, one for each array element.
        keywordMap.put("youwill", "youwill");
    }
}
