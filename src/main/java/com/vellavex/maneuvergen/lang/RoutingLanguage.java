/*
 * Supplies the language-independent part of turn-by-turn text generation: each instance carries a
 * two-letter enum code, a name and an index, and subclasses implement the abstract format and get
 * methods that produce the wording for one language. Static helpers build and rewrite a compact
 * step string in which each step is a run of comma-separated fields ended by a backslash, with
 * name fields escaped or sanitized so they cannot break that structure. normalizeRouteSteps runs
 * regex passes in an order that later passes depend on, and applyUturn, appendQuotedStep,
 * appendNamedStep and joinSteps patch or extend that string. Conversion methods map between the
 * enum and two- or three-letter code strings, falling back to UND. A static string cache is shared
 * by all instances, and the constructor is the only place in this class that empties it.
 */
package com.vellavex.maneuvergen.lang;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public abstract class RoutingLanguage {
	
	/**
	 * UND is the fallback: fromIso2Code and fromIso3Code return it for unmatched input, and
	 * getThreeLetterCode turns it into the string UND.
	 */
	public static enum LangCode { AA, AB, AE, AF, AK, AM, AN, AR, AS, AV, AY, AZ, BA, BE, BG, BH, BI, BM, BN, BO, BR, BS, CA, CE, CH, CO, CR, CS, CU, CV, CY, DA, DE, DV, DZ, EE, EL, EN, EO, ES, ET, EU, FA, FF, FI, FJ, FO, FR, FY, GA, GD, GL, GN, GU, GV, HA, HE, HI, HO, HR, HT, HU, HY, HZ, IA, ID, IE, IG, II, IK, IO, IS, IT, IU, JA, JV, KA, KG, KI, KJ, KK, KL, KM, KN, KO, KR, KS, KU, KV, KW, KY, LA, LB, LG, LI, LN, LO, LT, LU, LV, MG, MH, MI, MK, ML, MN, MR, MS, MT, MY, NA, NB, ND, NE, NG, NL, NN, NO, NR, NV, NY, OC, OJ, OM, OR, OS, PA, PI, PL, PS, PT, QU, RM, RN, RO, RU, RW, SA, SC, SD, SE, SG, SI, SK, SL, SM, SN, SO, SQ, SR, SS, ST, SU, SV, SW, TA, TE, TG, TH, TI, TK, TL, TN, TO, TR, TS, TT, TW, TY, UG, UK, UR, UZ, VE, VI, VO, WA, WO, XH, YI, YO, ZA, ZH, ZU, UND };
	/**
	 * Public and non-final, so it can be reassigned after construction; getThreeLetterCode treats
	 * null here as undetermined rather than failing.
	 */
	public RoutingLanguage.LangCode langCode;
	public String name;
	public int index;
	
	/**
	 * Maps the enum code to an uppercase three-letter string with one switch case per constant.
	 * Where a language has two three-letter spellings, the one returned is always among those
	 * fromIso3Code accepts, so for example DE gives GER, and both GER and DEU map back to DE.
	 */
	public final String getThreeLetterCode() {
		// The check has to come before the switch, because switching on a null enum throws
		// NullPointerException.
		if ( this.langCode == null )
			return "UND";
		switch( this.langCode ) {
		case AA:
			return "AAR";
		case AB:
			return "ABK";
		case AE:
			return "AVE";
		case AF:
			return "AFR";
		case AK:
			return "AKA";
		case AM:
			return "AMH";
		case AN:
			return "ARG";
		case AR:
			return "ARA";
		case AS:
			return "ASM";
		case AV:
			return "AVA";
		case AY:
			return "AYM";
		case AZ:
			return "AZE";
		case BA:
			return "BAK";
		case BE:
			return "BEL";
		case BG:
			return "BUL";
		case BH:
			return "BIH";
		case BI:
			return "BIS";
		case BM:
			return "BAM";
		case BN:
			return "BEN";
		case BO:
			return "TIB";
		case BR:
			return "BRE";
		case BS:
			return "BOS";
		case CA:
			return "CAT";
		case CE:
			return "CHE";
		case CH:
			return "CHA";
		case CO:
			return "COS";
		case CR:
			return "CRE";
		case CS:
			return "CZE";
		case CU:
			return "CHU";
		case CV:
			return "CHV";
		case CY:
			return "WEL";
		case DA:
			return "DAN";
		case DE:
			return "GER";
		case DV:
			return "DIV";
		case DZ:
			return "DZO";
		case EE:
			return "EWE";
		case EL:
			return "GRE";
		case EN:
			return "ENG";
		case EO:
			return "EPO";
		case ES:
			return "SPA";
		case ET:
			return "EST";
		case EU:
			return "BAQ";
		case FA:
			return "PER";
		case FF:
			return "FUL";
		case FI:
			return "FIN";
		case FJ:
			return "FIJ";
		case FO:
			return "FAO";
		case FR:
			return "FRE";
		case FY:
			return "FRY";
		case GA:
			return "GLE";
		case GD:
			return "GLA";
		case GL:
			return "GLG";
		case GN:
			return "GRN";
		case GU:
			return "GUJ";
		case GV:
			return "GLV";
		case HA:
			return "HAU";
		case HE:
			return "HEB";
		case HI:
			return "HIN";
		case HO:
			return "HMO";
		case HR:
			return "HRV";
		case HT:
			return "HAT";
		case HU:
			return "HUN";
		case HY:
			return "ARM";
		case HZ:
			return "HER";
		case IA:
			return "INA";
		case ID:
			return "IND";
		case IE:
			return "ILE";
		case IG:
			return "IBO";
		case II:
			return "III";
		case IK:
			return "IPK";
		case IO:
			return "IDO";
		case IS:
			return "ICE";
		case IT:
			return "ITA";
		case IU:
			return "IKU";
		case JA:
			return "JPN";
		case JV:
			return "JAV";
		case KA:
			return "GEO";
		case KG:
			return "KON";
		case KI:
			return "KIK";
		case KJ:
			return "KUA";
		case KK:
			return "KAZ";
		case KL:
			return "KAL";
		case KM:
			return "KHM";
		case KN:
			return "KAN";
		case KO:
			return "KOR";
		case KR:
			return "KAU";
		case KS:
			return "KAS";
		case KU:
			return "KUR";
		case KV:
			return "KOM";
		case KW:
			return "COR";
		case KY:
			return "KIR";
		case LA:
			return "LAT";
		case LB:
			return "LTZ";
		case LG:
			return "LUG";
		case LI:
			return "LIM";
		case LN:
			return "LIN";
		case LO:
			return "LAO";
		case LT:
			return "LIT";
		case LU:
			return "LUB";
		case LV:
			return "LAV";
		case MG:
			return "MLG";
		case MH:
			return "MAH";
		case MI:
			return "MAO";
		case MK:
			return "MAC";
		case ML:
			return "MAL";
		case MN:
			return "MON";
		case MR:
			return "MAR";
		case MS:
			return "MAY";
		case MT:
			return "MLT";
		case MY:
			return "BUR";
		case NA:
			return "NAU";
		case NB:
			return "NOB";
		case ND:
			return "NDE";
		case NE:
			return "NEP";
		case NG:
			return "NDO";
		case NL:
			return "DUT";
		case NN:
			return "NNO";
		case NO:
			return "NOR";
		case NR:
			return "NBL";
		case NV:
			return "NAV";
		case NY:
			return "NYA";
		case OC:
			return "OCI";
		case OJ:
			return "OJI";
		case OM:
			return "ORM";
		case OR:
			return "ORI";
		case OS:
			return "OSS";
		case PA:
			return "PAN";
		case PI:
			return "PLI";
		case PL:
			return "POL";
		case PS:
			return "PUS";
		case PT:
			return "POR";
		case QU:
			return "QUE";
		case RM:
			return "ROH";
		case RN:
			return "RUN";
		case RO:
			return "RUM";
		case RU:
			return "RUS";
		case RW:
			return "KIN";
		case SA:
			return "SAN";
		case SC:
			return "SRD";
		case SD:
			return "SND";
		case SE:
			return "SME";
		case SG:
			return "SAG";
		case SI:
			return "SIN";
		case SK:
			return "SLO";
		case SL:
			return "SLV";
		case SM:
			return "SMO";
		case SN:
			return "SNA";
		case SO:
			return "SOM";
		case SQ:
			return "ALB";
		case SR:
			return "SRP";
		case SS:
			return "SSW";
		case ST:
			return "SOT";
		case SU:
			return "SUN";
		case SV:
			return "SWE";
		case SW:
			return "SWA";
		case TA:
			return "TAM";
		case TE:
			return "TEL";
		case TG:
			return "TGK";
		case TH:
			return "THA";
		case TI:
			return "TIR";
		case TK:
			return "TUK";
		case TL:
			return "TGL";
		case TN:
			return "TSN";
		case TO:
			return "TON";
		case TR:
			return "TUR";
		case TS:
			return "TSO";
		case TT:
			return "TAT";
		case TW:
			return "TWI";
		case TY:
			return "TAH";
		case UG:
			return "UIG";
		case UK:
			return "UKR";
		case UR:
			return "URD";
		case UZ:
			return "UZB";
		case VE:
			return "VEN";
		case VI:
			return "VIE";
		case VO:
			return "VOL";
		case WA:
			return "WLN";
		case WO:
			return "WOL";
		case XH:
			return "XHO";
		case YI:
			return "YID";
		case YO:
			return "YOR";
		case ZA:
			return "ZHA";
		case ZH:
			// ZH gives CHI, and fromIso3Code accepts both CHI and ZHO for it.
			return "CHI";
		case ZU:
			return "ZUL";
		// Reached for UND, so a null code and UND yield the same string.
		default:
			return "UND";
			
		}
	}
	
	// CONSTRUCTOR (for subclass use only)
	public RoutingLanguage( final RoutingLanguage.LangCode langCode, final String name, final int index ) {
		// The three identity fields are stored exactly as passed with no checks, so a null
		// langCode is kept and later gives the string UND from getThreeLetterCode.
		this.langCode = langCode;
		this.name = name;
		this.index = index;		
		// Every construction trims the shared static cache: once it holds more than 1024 entries
		// it is emptied completely rather than pruned, so cached strings for all languages are
		// lost together. Locking on the map serializes this size check and clear only among
		// constructors; code that writes through the map's own methods without taking the lock can
		// still add entries in between.
		synchronized ( cache ) {
			if ( cache.size() > 1024 )
				cache.clear();
		}
	}

	/**
	 * Matches a letters-hyphen-alphanumeric road reference with an optional space and up to two
	 * compass letters, e.g. I-95 N inside Exit to I-95 N. The alphanumeric part is greedy, so
	 * I-95N is taken whole by it, and the space is optional on its own, so in I-95 to the match is
	 * I-95 plus the space, which then lands inside the parentheses.
	 */
	final static Pattern roadRefPattern = Pattern.compile("([A-Za-z]+-[0-9A-Za-z]+ ?[NSEW]?[EW]?)");
	/**
	 * Codes 10, 210, 310 or 3210 with their comma, only at the very start of the string;
	 * normalizeRouteSteps rewrites them to a plain 0.
	 */
	final static Pattern leadingTurnPattern = Pattern.compile( "^3?2?10," );
	/**
	 * A step code 1, 21 or 321 at the start of the string, together with the rest of that step and
	 * its closing backslash. The step is removed.
	 */
	final static Pattern leadingStepPattern = Pattern.compile( "^3?2?1,[^\\\\]*\\\\?" );	
	/**
	 * A backslash, 0, a comma and the first field after it (group 1), then an optional comma and
	 * one more field; neither field may contain a comma or backslash. Replacing with group 1 drops
	 * only that one following field: raw \0,a,b,c becomes \0,a,c.
	 */
	final static Pattern zeroStepPattern = Pattern.compile("(\\\\0,[^,\\\\]*),?[^,\\\\]*");
	/**
	 * A backslash, code 1, 21, 31 or 321, a comma and everything up to but not including the next
	 * backslash; deleting a match removes a whole step while one backslash stays between its
	 * neighbours, so raw A\1,x\B becomes A\B.
	 */
	final static Pattern backslashStepPattern = Pattern.compile( "\\\\3?2?1,[^\\\\]*" );
	/**
	 * The mid-string form of leadingTurnPattern: a backslash followed by code 10, 210, 310 or 3210
	 * and its comma.
	 */
	final static Pattern backslashTurnPattern = Pattern.compile( "\\\\3?2?10," );
	/**
	 * Only a colon plus exactly three uppercase letters at the very end counts, e.g. Main St:ENG
	 * loses :ENG, while Main St:eng and Main:EN stay as they are.
	 */
	final static Pattern trailingCodePattern = Pattern.compile( ":[A-Z][A-Z][A-Z]$" );  // trailing ":XXX" code
	/**
	 * The four single-purpose patterns below serve sanitizeLabel and escapeRouteText; quotePattern
	 * is used by both.
	 */
	final static Pattern quotePattern = Pattern.compile("\"");
	final static Pattern commentPattern = Pattern.compile("//");
	final static Pattern commaPattern = Pattern.compile(",");
	final static Pattern backslashPattern = Pattern.compile( "\\\\" );

	/**
	 * Static, so all language instances share one map, which the constructor empties once it
	 * passes 1024 entries. In ConcurrentHashMap the capacity and the 0.25 load factor only size
	 * the initial table, giving room for 1024 entries at quarter density; later growth does not
	 * use 0.25.
	 */
	public static final ConcurrentHashMap<String,String> cache = new ConcurrentHashMap<String, String>(1024, 0.25f);
	
	/**
	 * The abstract methods from here to getStartPhrase are the per-language hooks each subclass
	 * implements, all returning text; none of the static helpers in this class call them.
	 */
	public abstract String formatDestination( final String roadNameBearing, final String roadNameBackup, final String passby );
	
	public abstract String getDirectionName( final int brg ) ;
	
	public abstract String formatStep( final int brg, final int segno, final int totalDistance, boolean segnoOne, boolean segnoLast, boolean afterIC );
	
	public abstract String formatExit( final int exitNumber, final String exitRefString );
	
	public abstract String formatRoad( final Double streetDist, final String label,  final String dir, final String units );
	
	public abstract String formatTurn( final String turncode, final String road );
	
	public abstract String formatMerge( final String mergecode, final String mergeRef, final String mergeDest );
	
	public abstract String formatKeep( final String turncode, final String road, final String bannerText, final String xroad );

	public abstract String formatRamp( final String direction, final String exit, final String th, final String bannerText, final String trueRoad,  final int dist, final boolean unifiedSpeech );
	
	public abstract String formatHighway( final String freewayName, final String freewayRef, final String bannerText, final String bannerRef,  
			final String highwayTurncode, final String highwayTurnWord, final String exitWord, final boolean exitRef,
			final String bannerText2, final String th1, final String tr, final String dist, final boolean unifiedSpeech,
			final  boolean prependI,  final boolean roundabout, final  boolean highwayCmergeContinue, final  int cumuRoad );
	
	public abstract String formatArrival( final String finalDirection, final String finishLabel, final String finalDirection2, final String finishLabel2,
			final String finalTurn, final boolean finishSide, final int cumuRoad, final boolean overrideKeep, final boolean needTo,
			final String exitNumber, final String genericKeep );
	
	public abstract String getSeparator();
	public abstract String getEndPhrase();
	public abstract String getUnitName();
	public abstract String getOrdinal( final int n );
	public abstract String getStartPhrase();
	
	/**
	 * Makes a label fit to sit inside a quoted step field: null becomes empty, each double quote
	 * becomes two apostrophes, each backslash a forward slash, each pair of slashes a space, and a
	 * trailing three-letter code is dropped. Unlike escapeRouteText it leaves commas alone.
	 */
	public static String sanitizeLabel( final String label ) {
		if ( label == null )
			return "";
		// Backslashes become slashes before the double-slash pass, so they can take part in it:
		// raw a\/b becomes a//b and then a b.
		String newLabel = quotePattern.matcher( label ).replaceAll("''").replace('\\', '/');   // destring quotes
		newLabel = commentPattern.matcher( newLabel ).replaceAll( " " );
		// Runs last, so a label such as Oak:ENG ends as Oak after the earlier rewrites.
		newLabel = trailingCodePattern.matcher( newLabel ).replaceAll("");
		return newLabel;
	}

	
	// escape commas, quotes and backslashes
	public static String escapeRouteText( final String text ) {
		// Turns text into a step field that cannot split the step string: each comma, double quote
		// and backslash is replaced by its own three-character token beginning with an exclamation
		// mark, and a trailing three-letter code is dropped. Null gives empty text.
		if ( text == null )
			return "";
		// No token contains a comma, quote or backslash, so a later pass never rewrites an earlier
		// pass's output and the order of the three passes does not change the result; raw A,"B"
		// becomes A!2C!22B!22.
		String newText = commaPattern.matcher( text ).replaceAll( "!2C" );
		newText = quotePattern.matcher( newText ).replaceAll( "!22" );
		newText = backslashPattern.matcher( newText ).replaceAll( "!5C" );
		// Applied after escaping, so raw A,B:ENG gives A!2CB.
		newText = trailingCodePattern.matcher( newText ).replaceAll("");
		return newText;
	}
	

	
	/**
	 * Wraps every match of roadRefPattern in parentheses and returns null for null, e.g. Exit to
	 * I-95 N becomes Exit to (I-95 N); text with no reference comes back unchanged.
	 */
	public static String wrapRoadRefs( final String s ) {
		if ( s == null )
			return null;
		return roadRefPattern.matcher( s ).replaceAll( "($1)" );
	}
	
	

	/**
	 * Rewrites a raw step string into its trimmed form through five regex passes, then prefixes a
	 * then step. Worked with raw characters: 210,left,"Main"\1,go\10,right,"Oak"\ becomes
	 * 0,left,"Main"\0,right\ and the result is 0,then\0,left,"Main"\0,right\. The argument must
	 * not be null, because the first pass calls matcher on it.
	 */
	public static String normalizeRouteSteps( final String routeSteps ) {

		// The first step has no backslash before it, so it needs this anchored pass besides the
		// backslash pass below; raw 210,left becomes 0,left.
		String m = leadingTurnPattern.matcher( routeSteps ).replaceAll( "0," );
		// In the replacement string the backslash is escaped, so the inserted text is a single
		// backslash followed by 0 and a comma.
		m = backslashTurnPattern.matcher( m ).replaceAll( "\\\\0," );
		// Deletes every non-first step coded 1, 21, 31 or 321; raw a\1,go\b becomes a\b. A turn
		// like \10, is not hit, because the pattern needs a comma right after the 1.
		m = backslashStepPattern.matcher( m ).replaceAll( "" );
		// Runs after the turn rewrite so converted turns lose their second field too:
		// \0,right,"Oak" becomes \0,right. The first step has no backslash before it, so its
		// fields stay intact.
		m = zeroStepPattern.matcher( m ).replaceAll( "$1" );
		// The anchored pass for a first step coded 1, 21, 31 or 321, which takes its closing
		// backslash with it, so raw 1,go\0,right\ becomes 0,right\. It runs after the zero-step
		// pass, which has already trimmed the step that moves to the front.
		m = leadingStepPattern.matcher( m ).replaceAll( "" );
		// When every step was deleted, as with raw 1,go\, the empty result is returned without the
		// then prefix; empty input also stays empty.
		if ( ! m.equals("") )
			m = "0,then\\" + m;
		return m;
	}	
	
	/**
	 * A lastTurn of 3 to 5 rewrites left to uturn and 11 to 13 rewrites right to uturn; any other
	 * value, including 6 to 10, returns the string unchanged.
	 */
	public static String applyUturn( String m, final int lastTurn ) {
		// String.replace is literal and replaces every occurrence, and the match needs a comma
		// before the word and a backslash right after it, the shape normalizeRouteSteps leaves for
		// non-first turns: with lastTurn 4, raw 0,then\0,left\ becomes 0,then\0,uturn\, while a
		// first step 0,left,"Main"\ is untouched because a comma follows left.
		if ( lastTurn > 2 && lastTurn < 6 )
			m = m.replace( ",left\\", ",uturn\\" ) ;
		else if ( lastTurn > 10 && lastTurn < 14 )
			m = m.replace(  ",right\\", ",uturn\\" ) ;
		return m;
	}
	
	/**
	 * Adds two quoted fields and closes the step with a backslash. The name goes through
	 * escapeRouteText, so its commas become tokens, while the ref only goes through sanitizeLabel;
	 * null for either gives an empty pair of quotes. Raw example: 0,left with name A, B and ref
	 * US-1 gives 0,left,"A!2C B","US-1"\.
	 */
	public static String appendQuotedStep(  final String routeSteps, final String name, final String ref ) {
		return routeSteps + ",\"" + escapeRouteText(name) + "\",\"" + sanitizeLabel(ref) + "\"\\";
	}
	
	/**
	 * Appends a bare step word and a quoted, sanitized name, then a closing backslash; an empty
	 * routeSteps gives empty text instead of a step with nothing before it, and a null routeSteps
	 * throws from equals. Raw example: 0,right with onto and Oak:ENG gives 0,right,onto,"Oak"\.
	 */
	public static String appendNamedStep(  final String routeSteps, final String stepString, final String name ) {
		if ( routeSteps.equals(""))
			return "";
		return routeSteps + "," + stepString + ",\"" + sanitizeLabel(name) + "\"\\";		
	}
	
	/**
	 * Joins two fragments with a comma and closes with a backslash, or returns empty text when
	 * either is empty, so one missing part drops the whole step; 0,left and "Main" give
	 * 0,left,"Main"\. A null first argument throws from equals, as does a null second one when the
	 * first is non-empty.
	 */
	public static String joinSteps( final String firstStep, final String secondStep ) {
		if ( firstStep.equals(""))
			return "";
		if ( secondStep.equals("") )
			return "";
		return firstStep + "," +  secondStep  + "\\";
	}

	public static String nullToEmpty( final String s ) {
		if ( s == null )
			return "";
		return s;
	}
	
	/**
	 * Maps an uppercase three-letter string to the enum; several languages accept two spellings,
	 * such as GER and DEU or FRE and FRA. Matching is case-sensitive, so eng gives UND, as does
	 * any unlisted code, and a null argument throws NullPointerException because a switch on a
	 * null String does.
	 */
	public static RoutingLanguage.LangCode fromIso3Code( final String iso3code  ) {
		
		LangCode result;
		switch( iso3code )	{
			case "AAR":
				result = LangCode.AA;
				break;
			case "ABK":
				result = LangCode.AB;
				break;
			case "AVE":
				result = LangCode.AE;
				break;
			case "AFR":
				result = LangCode.AF;
				break;
			case "AKA":
				result = LangCode.AK;
				break;
			case "AMH":
				result = LangCode.AM;
				break;
			case "ARG":
				result = LangCode.AN;
				break;
			case "ARA":
				result = LangCode.AR;
				break;
			case "ASM":
				result = LangCode.AS;
				break;
			case "AVA":
				result = LangCode.AV;
				break;
			case "AYM":
				result = LangCode.AY;
				break;
			case "AZE":
				result = LangCode.AZ;
				break;
			case "BAK":
				result = LangCode.BA;
				break;
			case "BEL":
				result = LangCode.BE;
				break;
			case "BUL":
				result = LangCode.BG;
				break;
			case "BIH":
				result = LangCode.BH;
				break;
			case "BIS":
				result = LangCode.BI;
				break;
			case "BAM":
				result = LangCode.BM;
				break;
			case "BEN":
				result = LangCode.BN;
				break;
			case "TIB":
			case "BOD":
				result = LangCode.BO;
				break;
			case "BRE":
				result = LangCode.BR;
				break;
			case "BOS":
				result = LangCode.BS;
				break;
			case "CAT":
				result = LangCode.CA;
				break;
			case "CHE":
				result = LangCode.CE;
				break;
			case "CHA":
				result = LangCode.CH;
				break;
			case "COS":
				result = LangCode.CO;
				break;
			case "CRE":
				result = LangCode.CR;
				break;
			case "CZE":
			case "CES":
				result = LangCode.CS;
				break;
			case "CHU":
				result = LangCode.CU;
				break;
			case "CHV":
				result = LangCode.CV;
				break;
			case "CYM":
			case "WEL":  // also WEL
				result = LangCode.CY;
				break;
			case "DAN":
				result = LangCode.DA;
				break;
			case "DEU":
			case "GER":	
				result = LangCode.DE;
				break;
			case "DIV":
				result = LangCode.DV;
				break;
			case "DZO":
				result = LangCode.DZ;
				break;
			case "EWE":
				result = LangCode.EE;
				break;
			case "GRE":
			case "ELL":  // gets both GRE and ELL
				result = LangCode.EL;
				break;
			case "ENG":
				result = LangCode.EN;
				break;
			case "EPO":
				result = LangCode.EO;
				break;
			case "SPA":
				result = LangCode.ES;
				break;
			case "EST":
				result = LangCode.ET;
				break;
			case "BAQ":
			case "EUS":  // gets both BAQ and EUS
				result = LangCode.EU;
				break;
			case "PER":
			case "FAS":
				result = LangCode.FA;
				break;
			case "FUL":
				result = LangCode.FF;
				break;
			case "FIN":
				result = LangCode.FI;
				break;
			case "FIJ":
				result = LangCode.FJ;
				break;
			case "FAO":
				result = LangCode.FO;
				break;
			case "FRE":
			case "FRA":
				result = LangCode.FR;
				break;
			case "FRY":
				result = LangCode.FY;
				break;
			case "GLE":
				result = LangCode.GA;
				break;
			case "GLA":
				result = LangCode.GD;
				break;
			case "GLG":
				result = LangCode.GL;
				break;
			case "GRN":
				result = LangCode.GN;
				break;
			case "GUJ":
				result = LangCode.GU;
				break;
			case "GLV":
				result = LangCode.GV;
				break;
			case "HAU":
				result = LangCode.HA;
				break;
			case "HEB":
				result = LangCode.HE;
				break;
			case "HIN":
				result = LangCode.HI;
				break;
			case "HMO":
				result = LangCode.HO;
				break;
			case "HRV":
				result = LangCode.HR;
				break;
			case "HAT":
				result = LangCode.HT;
				break;
			case "HUN":
				result = LangCode.HU;
				break;
			case "HYE":
			case "ARM":
				result = LangCode.HY;
				break;
			case "HER":
				result = LangCode.HZ;
				break;
			case "INA":
				result = LangCode.IA;
				break;
			case "IND":
				result = LangCode.ID;
				break;
			case "ILE":
				result = LangCode.IE;
				break;
			case "IBO":
				result = LangCode.IG;
				break;
			case "III":
				result = LangCode.II;
				break;
			case "IPK":
				result = LangCode.IK;
				break;
			case "IDO":
				result = LangCode.IO;
				break;
			case "ISL":
			case "ICE":
				result = LangCode.IS;
				break;
			case "ITA":
				result = LangCode.IT;
				break;
			case "IKU":
				result = LangCode.IU;
				break;
			case "JPN":
				result = LangCode.JA;
				break;
			case "JAV":
				result = LangCode.JV;
				break;
			case "GEO":
			case "KAT":	
				result = LangCode.KA;
				break;
			case "KON":
				result = LangCode.KG;
				break;
			case "KIK":
				result = LangCode.KI;
				break;
			case "KUA":
				result = LangCode.KJ;
				break;
			case "KAZ":
				result = LangCode.KK;
				break;
			case "KAL":
				result = LangCode.KL;
				break;
			case "KHM":
				result = LangCode.KM;
				break;
			case "KAN":
				result = LangCode.KN;
				break;
			case "KOR":
				result = LangCode.KO;
				break;
			case "KAU":
				result = LangCode.KR;
				break;
			case "KAS":
				result = LangCode.KS;
				break;
			case "KUR":
				result = LangCode.KU;
				break;
			case "KOM":
				result = LangCode.KV;
				break;
			case "COR":
				result = LangCode.KW;
				break;
			case "KIR":
				result = LangCode.KY;
				break;
			case "LAT":
				result = LangCode.LA;
				break;
			case "LTZ":
				result = LangCode.LB;
				break;
			case "LUG":
				result = LangCode.LG;
				break;
			case "LIM":
				result = LangCode.LI;
				break;
			case "LIN":
				result = LangCode.LN;
				break;
			case "LAO":
				result = LangCode.LO;
				break;
			case "LIT":
				result = LangCode.LT;
				break;
			case "LUB":
				result = LangCode.LU;
				break;
			case "LAV":
				result = LangCode.LV;
				break;
			case "MLG":
				result = LangCode.MG;
				break;
			case "MAH":
				result = LangCode.MH;
				break;
			case "MRI":
			case "MAO":
				result = LangCode.MI;
				break;
			case "MKD":
			case "MAC":
				result = LangCode.MK;
				break;
			case "MAL":
				result = LangCode.ML;
				break;
			case "MON":
				result = LangCode.MN;
				break;
			case "MAR":
				result = LangCode.MR;
				break;
			case "MSA":
			case "MAY":
				result = LangCode.MS;
				break;
			case "MLT":
				result = LangCode.MT;
				break;
			case "MYA":
			case "BUR":
				result = LangCode.MY;
				break;
			case "NAU":
				result = LangCode.NA;
				break;
			case "NOB":
				result = LangCode.NB;
				break;
			case "NDE":
				result = LangCode.ND;
				break;
			case "NEP":
				result = LangCode.NE;
				break;
			case "NDO":
				result = LangCode.NG;
				break;
			case "DUT":
			case "NLD":
				result = LangCode.NL;
				break;
			case "NNO":
				result = LangCode.NN;
				break;
			case "NOR":
				result = LangCode.NO;
				break;
			case "NBL":
				result = LangCode.NR;
				break;
			case "NAV":
				result = LangCode.NV;
				break;
			case "NYA":
				result = LangCode.NY;
				break;
			case "OCI":
				result = LangCode.OC;
				break;
			case "OJI":
				result = LangCode.OJ;
				break;
			case "ORM":
				result = LangCode.OM;
				break;
			case "ORI":
				result = LangCode.OR;
				break;
			case "OSS":
				result = LangCode.OS;
				break;
			case "PAN":
				result = LangCode.PA;
				break;
			case "PLI":
				result = LangCode.PI;
				break;
			case "POL":
				result = LangCode.PL;
				break;
			case "PUS":
				result = LangCode.PS;
				break;
			case "POR":
				result = LangCode.PT;
				break;
			case "QUE":
				result = LangCode.QU;
				break;
			case "ROH":
				result = LangCode.RM;
				break;
			case "RUN":
				result = LangCode.RN;
				break;
			case "RON":
			case "RUM":  
				result = LangCode.RO;
				break;
			case "RUS":
				result = LangCode.RU;
				break;
			case "KIN":
				result = LangCode.RW;
				break;
			case "SAN":
				result = LangCode.SA;
				break;
			case "SRD":
				result = LangCode.SC;
				break;
			case "SND":
				result = LangCode.SD;
				break;
			case "SME":
				result = LangCode.SE;
				break;
			case "SAG":
				result = LangCode.SG;
				break;
			case "SIN":
				result = LangCode.SI;
				break;
			case "SLK":
			case "SLO":
				result = LangCode.SK;
				break;
			case "SLV":
				result = LangCode.SL;
				break;
			case "SMO":
				result = LangCode.SM;
				break;
			case "SNA":
				result = LangCode.SN;
				break;
			case "SOM":
				result = LangCode.SO;
				break;
			case "ALB":
			case "SQI":	
				result = LangCode.SQ;
				break;
			case "SRP":
				result = LangCode.SR;
				break;
			case "SSW":
				result = LangCode.SS;
				break;
			case "SOT":
				result = LangCode.ST;
				break;
			case "SUN":
				result = LangCode.SU;
				break;
			case "SWE":
				result = LangCode.SV;
				break;
			case "SWA":
				result = LangCode.SW;
				break;
			case "TAM":
				result = LangCode.TA;
				break;
			case "TEL":
				result = LangCode.TE;
				break;
			case "TGK":
				result = LangCode.TG;
				break;
			case "THA":
				result = LangCode.TH;
				break;
			case "TIR":
				result = LangCode.TI;
				break;
			case "TUK":
				result = LangCode.TK;
				break;
			case "TGL":
				result = LangCode.TL;
				break;
			case "TSN":
				result = LangCode.TN;
				break;
			case "TON":
				result = LangCode.TO;
				break;
			case "TUR":
				result = LangCode.TR;
				break;
			case "TSO":
				result = LangCode.TS;
				break;
			case "TAT":
				result = LangCode.TT;
				break;
			case "TWI":
				result = LangCode.TW;
				break;
			case "TAH":
				result = LangCode.TY;
				break;
			case "UIG":
				result = LangCode.UG;
				break;
			case "UKR":
				result = LangCode.UK;
				break;
			case "URD":
				result = LangCode.UR;
				break;
			case "UZB":
				result = LangCode.UZ;
				break;
			case "VEN":
				result = LangCode.VE;
				break;
			case "VIE":
				result = LangCode.VI;
				break;
			case "VOL":
				result = LangCode.VO;
				break;
			case "WLN":
				result = LangCode.WA;
				break;
			case "WOL":
				result = LangCode.WO;
				break;
			case "XHO":
				result = LangCode.XH;
				break;
			case "YID":
				result = LangCode.YI;
				break;
			case "YOR":
				result = LangCode.YO;
				break;
			case "ZHA":
				result = LangCode.ZA;
				break;
			case "CHI":
			case "ZHO":  // both
				result = LangCode.ZH;
				break;
			case "ZUL":
				result = LangCode.ZU;
				break;
			// Also reached for the string UND itself, so the fallback of getThreeLetterCode maps
			// back to UND.
			default:
				result = LangCode.UND;
				break;
		}
		return result;		
	}

	/**
	 * Reads only the first two characters, lowercase, so longer strings still resolve: en-US and
	 * en_GB give EN and deu gives DE through de, but spa gives UND through sp and uppercase EN
	 * gives UND.
	 */
	public static RoutingLanguage.LangCode fromIso2Code( final String iso2code  ) {
		LangCode result;
		// Null is handled before substring; a non-null string shorter than two characters still
		// makes substring throw StringIndexOutOfBoundsException.
		if ( iso2code == null )
			return LangCode.UND;
		// These cases are lowercase, unlike the enum names and the uppercase table in
		// fromIso3Code.
		switch( iso2code.substring(0,2) )	{
			case "aa":
				result = LangCode.AA;
				break;
			case "ab":
				result = LangCode.AB;
				break;
			case "ae":
				result = LangCode.AE;
				break;
			case "af":
				result = LangCode.AF;
				break;
			case "ak":
				result = LangCode.AK;
				break;
			case "am":
				result = LangCode.AM;
				break;
			case "an":
				result = LangCode.AN;
				break;
			case "ar":
				result = LangCode.AR;
				break;
			case "as":
				result = LangCode.AS;
				break;
			case "av":
				result = LangCode.AV;
				break;
			case "ay":
				result = LangCode.AY;
				break;
			case "az":
				result = LangCode.AZ;
				break;
			case "ba":
				result = LangCode.BA;
				break;
			case "be":
				result = LangCode.BE;
				break;
			case "bg":
				result = LangCode.BG;
				break;
			case "bh":
				result = LangCode.BH;
				break;
			case "bi":
				result = LangCode.BI;
				break;
			case "bm":
				result = LangCode.BM;
				break;
			case "bn":
				result = LangCode.BN;
				break;
			case "bo":
				result = LangCode.BO;
				break;
			case "br":
				result = LangCode.BR;
				break;
			case "bs":
				result = LangCode.BS;
				break;
			case "ca":
				result = LangCode.CA;
				break;
			case "ce":
				result = LangCode.CE;
				break;
			case "ch":
				result = LangCode.CH;
				break;
			case "co":
				result = LangCode.CO;
				break;
			case "cr":
				result = LangCode.CR;
				break;
			case "cs":
				result = LangCode.CS;
				break;
			case "cu":
				result = LangCode.CU;
				break;
			case "cv":
				result = LangCode.CV;
				break;
			case "cy":
				result = LangCode.CY;
				break;
			case "da":
				result = LangCode.DA;
				break;
			case "de":
				result = LangCode.DE;
				break;
			case "dv":
				result = LangCode.DV;
				break;
			case "dz":
				result = LangCode.DZ;
				break;
			case "ee":
				result = LangCode.EE;
				break;
			case "el":
				result = LangCode.EL;
				break;
			case "en":
				result = LangCode.EN;
				break;
			case "eo":
				result = LangCode.EO;
				break;
			case "es":
				result = LangCode.ES;
				break;
			case "et":
				result = LangCode.ET;
				break;
			case "eu":
				result = LangCode.EU;
				break;
			case "fa":
				result = LangCode.FA;
				break;
			case "ff":
				result = LangCode.FF;
				break;
			case "fi":
				result = LangCode.FI;
				break;
			case "fj":
				result = LangCode.FJ;
				break;
			case "fo":
				result = LangCode.FO;
				break;
			case "fr":
				result = LangCode.FR;
				break;
			case "fy":
				result = LangCode.FY;
				break;
			case "ga":	
				result = LangCode.GA;
				break;
			case "gd":
				result = LangCode.GD;
				break;
			case "gl":
				result = LangCode.GL;
				break;
			case "gn":
				result = LangCode.GN;
				break;
			case "gu":
				result = LangCode.GU;
				break;
			case "gv":
				result = LangCode.GV;
				break;
			case "ha":
				result = LangCode.HA;
				break;
			case "he":
				result = LangCode.HE;
				break;
			case "hi":
				result = LangCode.HI;
				break;
			case "ho":
				result = LangCode.HO;
				break;
			case "hr":
				result = LangCode.HR;
				break;
			case "ht":
				result = LangCode.HT;
				break;
			case "hu":
				result = LangCode.HU;
				break;
			case "hy":
				result = LangCode.HY;
				break;
			case "hz":
				result = LangCode.HZ;
				break;
			case "ia":
				result = LangCode.IA;
				break;
			case "id":
				result = LangCode.ID;
				break;
			case "ie":
				result = LangCode.IE;
				break;
			case "ig":
				result = LangCode.IG;
				break;
			case "ii":
				result = LangCode.II;
				break;
			case "ik":
				result = LangCode.IK;
				break;
			case "io":
				result = LangCode.IO;
				break;
			case "is":
				result = LangCode.IS;
				break;
			case "it":
				result = LangCode.IT;
				break;
			case "iu":
				result = LangCode.IU;
				break;
			case "ja":
				result = LangCode.JA;
				break;
			case "jv":
				result = LangCode.JV;
				break;
			case "ka":
				result = LangCode.KA;
				break;
			case "kg":
				result = LangCode.KG;
				break;
			case "ki":
				result = LangCode.KI;
				break;
			case "kj":
				result = LangCode.KJ;
				break;
			case "kk":
				result = LangCode.KK;
				break;
			case "kl":
				result = LangCode.KL;
				break;
			case "km":
				result = LangCode.KM;
				break;
			case "kn":
				result = LangCode.KN;
				break;
			case "ko":
				result = LangCode.KO;
				break;
			case "kr":
				result = LangCode.KR;
				break;
			case "ks":
				result = LangCode.KS;
				break;
			case "ku":
				result = LangCode.KU;
				break;
			case "kv":
				result = LangCode.KV;
				break;
			case "kw":
				result = LangCode.KW;
				break;
			case "ky":
				result = LangCode.KY;
				break;
			case "la":
				result = LangCode.LA;
				break;
			case "lb":
				result = LangCode.LB;
				break;
			case "lg":
				result = LangCode.LG;
				break;
			case "li":
				result = LangCode.LI;
				break;
			case "ln":
				result = LangCode.LN;
				break;
			case "lo":
				result = LangCode.LO;
				break;
			case "lt":
				result = LangCode.LT;
				break;
			case "lu":
				result = LangCode.LU;
				break;
			case "lv":
				result = LangCode.LV;
				break;
			case "mg":
				result = LangCode.MG;
				break;
			case "mh":
				result = LangCode.MH;
				break;
			case "mi":
				result = LangCode.MI;
				break;
			case "mk":
				result = LangCode.MK;
				break;
			case "ml":
				result = LangCode.ML;
				break;
			case "mn":
				result = LangCode.MN;
				break;
			case "mr":
				result = LangCode.MR;
				break;
			case "ms":
				result = LangCode.MS;
				break;
			case "mt":
				result = LangCode.MT;
				break;
			case "my":
				result = LangCode.MY;
				break;
			case "na":
				result = LangCode.NA;
				break;
			case "nb":
				result = LangCode.NB;
				break;
			case "nd":
				result = LangCode.ND;
				break;
			case "ne":
				result = LangCode.NE;
				break;
			case "ng":
				result = LangCode.NG;
				break;
			case "nl":
				result = LangCode.NL;
				break;
			case "nn":
				result = LangCode.NN;
				break;
			case "no":
				result = LangCode.NO;
				break;
			case "nr":
				result = LangCode.NR;
				break;
			case "nv":
				result = LangCode.NV;
				break;
			case "ny":
				result = LangCode.NY;
				break;
			case "oc":
				result = LangCode.OC;
				break;
			case "oj":
				result = LangCode.OJ;
				break;
			case "om":
				result = LangCode.OM;
				break;
			case "or":
				result = LangCode.OR;
				break;
			case "os":
				result = LangCode.OS;
				break;
			case "pa":
				result = LangCode.PA;
				break;
			case "pi":
				result = LangCode.PI;
				break;
			case "pl":
				result = LangCode.PL;
				break;
			case "ps":
				result = LangCode.PS;
				break;
			case "pt":
				result = LangCode.PT;
				break;
			case "qu":
				result = LangCode.QU;
				break;
			case "rm":
				result = LangCode.RM;
				break;
			case "rn":
				result = LangCode.RN;
				break;
			case "ro":
				result = LangCode.RO;
				break;
			case "ru":
				result = LangCode.RU;
				break;
			case "rw":
				result = LangCode.RW;
				break;
			case "sa":
				result = LangCode.SA;
				break;
			case "sc":
				result = LangCode.SC;
				break;
			case "sd":
				result = LangCode.SD;
				break;
			case "se":
				result = LangCode.SE;
				break;
			case "sg":
				result = LangCode.SG;
				break;
			case "si":
				result = LangCode.SI;
				break;
			case "sk":
				result = LangCode.SK;
				break;
			case "sl":
				result = LangCode.SL;
				break;
			case "sm":
				result = LangCode.SM;
				break;
			case "sn":
				result = LangCode.SN;
				break;
			case "so":
				result = LangCode.SO;
				break;
			case "sq":  	
				result = LangCode.SQ;
				break;
			case "sr":
				result = LangCode.SR;
				break;
			case "ss":
				result = LangCode.SS;
				break;
			case "st":
				result = LangCode.ST;
				break;
			case "su":
				result = LangCode.SU;
				break;
			case "sv":
				result = LangCode.SV;
				break;
			case "sw":
				result = LangCode.SW;
				break;
			case "ta":
				result = LangCode.TA;
				break;
			case "te":
				result = LangCode.TE;
				break;
			case "tg":
				result = LangCode.TG;
				break;
			case "th":
				result = LangCode.TH;
				break;
			case "ti":
				result = LangCode.TI;
				break;
			case "tk":
				result = LangCode.TK;
				break;
			case "tl":
				result = LangCode.TL;
				break;
			case "tn":
				result = LangCode.TN;
				break;
			case "to":
				result = LangCode.TO;
				break;
			case "tr":
				result = LangCode.TR;
				break;
			case "ts":
				result = LangCode.TS;
				break;
			case "tt":
				result = LangCode.TT;
				break;
			case "tw":
				result = LangCode.TW;
				break;
			case "ty":
				result = LangCode.TY;
				break;
			case "ug":
				result = LangCode.UG;
				break;
			case "uk":
				result = LangCode.UK;
				break;
			case "ur":
				result = LangCode.UR;
				break;
			case "uz":
				result = LangCode.UZ;
				break;
			case "ve":
				result = LangCode.VE;
				break;
			case "vi":
				result = LangCode.VI;
				break;
			case "vo":
				result = LangCode.VO;
				break;
			case "wa":
				result = LangCode.WA;
				break;
			case "wo":
				result = LangCode.WO;
				break;
			case "xh":
				result = LangCode.XH;
				break;
			case "yi":
				result = LangCode.YI;
				break;
			case "yo":
				result = LangCode.YO;
				break;
			case "za":
				result = LangCode.ZA;
				break;
			case "zh":
				result = LangCode.ZH;
				break;
			case "zu":
				result = LangCode.ZU;
				break;
			// Any unlisted two-character prefix ends here, such as ge taken from ger.
			default:
				result = LangCode.UND;
				break;
		}
		return result;		
	}

}
