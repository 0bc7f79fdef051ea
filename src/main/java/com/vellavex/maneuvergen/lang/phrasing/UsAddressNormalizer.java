/*
 * Converts US road names between a compact form and a speakable form by running ordered chains of
 * regex replacements over static precompiled patterns. normalize shortens spelled-out street types
 * and directions and joins route labels to their numbers; localize expands abbreviations, house
 * numbers, ordinals and direction letters into words, with separate German and Chinese branches;
 * toKey strips separators to build a lookup key. Because each step rewrites the output of the step
 * before, the order of calls decides which pattern claims an ambiguous token such as "Dr", "St" or
 * "BR". localize reads and fills the inherited cache under a country, language and text key.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.LanguageBase;
import com.vellavex.maneuvergen.lang.RoutingCountrySpecifics.CountryCode;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import java.util.regex.Pattern;

/**
 * Has no instance fields of its own; every pattern below is static and compiled once when the
 * class loads, then shared by all instances.
 */
public final class UsAddressNormalizer extends LanguageBase  { 
	public UsAddressNormalizer(LangCode lang, String phrasesFolder, int version) { 
		// The country is always US whatever the caller wants; phrasesFolder and version go to the
		// base constructor as given.
		super(((lang==null) ? LangCode.EN : lang), CountryCode.US, phrasesFolder, version); //default to English when no language is given
	}

	@Override
	public final String toKey(String text) { 
		// Null gives null. Otherwise each match of directionalEdges is deleted: a leading '!',
		// every dash and parenthesis, and every run of spaces together with an uppercase N/S and
		// E/O/W just before it, so "Old NW Rd" becomes "OldRd".
		return text==null ? null : directionalEdges.matcher(text).replaceAll("");
	}

	//normalize: collapse spelled-out street types and directions into their abbreviations
	@Override
	public final String normalize(String address) {
		// Trailing periods go first, so "St. N." reaches the later patterns as "St N".
		address=dots.matcher(address).replaceAll("");
		address=bridgeWord.matcher(address).replaceAll("Brg");
		address=internationalWord.matcher(address).replaceAll("Int'l");
		address=ave.matcher(address).replaceAll("Ave");
		// Uppercase only: PKY, PKWY, PRKWY and PARKWAY all become "Pky".
		address=parkwayLong.matcher(address).replaceAll("Pky");
		address=expressway.matcher(address).replaceAll("Expy"); 
		address=streetWord.matcher(address).replaceAll("St");
		address=avenueWord.matcher(address).replaceAll("Ave");
		address=boulevardWord.matcher(address).replaceAll("Blvd");
		// Two-word directions run before the single words; otherwise "NORTH WEST" would turn into
		// "N W" and never become "NW".
		address=northWestWord.matcher(address).replaceAll("NW");
		address=northEastWord.matcher(address).replaceAll("NE");
		address=southWestWord.matcher(address).replaceAll("SW");
		address=southEastWord.matcher(address).replaceAll("SE");
		address=northWord.matcher(address).replaceAll("N");
		address=southI.matcher(address).replaceAll("S");
		address=eastWord.matcher(address).replaceAll("E");
		address=westWordStrict.matcher(address).replaceAll("W");
		// Any two- or three-letter word in either case counts as a label, so "US 101" becomes
		// "US-101". "County Route 5" becomes "County Route-5" because the plain COUNTY alternative
		// fails on "Route" and the longer one is tried. A one-letter label such as "I 5" is left
		// alone.
		address=routeLabel.matcher(address).replaceAll("$1-$2");	//"SR 415" -> "SR-415"
		return address;
	}
	
	//expands abbreviations into speakable words; only the English result is cached
	@Override
	public final String localize(String a) {
		// The key includes country and language, so one text has separate entries per language.
		String key = countryCode+":"+languageCode+":"+a;
		String r=cache.get(key);
		if (r!=null) { 
			return r;
		} else {
			// Parentheses become spaces in every language branch.
			a=parens.matcher(a).replaceAll(" ");	
			
			if (languageCode==LangCode.DE) { 
				// Backslashes become slashes so that "\\" pairs are caught by the "//" step below.
				a=a.replace('\\','/');
				a=doubleSlash.matcher(a).replaceAll(" ");
				a=hyphen.matcher(a).replaceAll(" ");
				a=edgeSpaces.matcher(a).replaceAll("");
				a=ost.matcher(a).replaceAll("Ost");
				a=nord.matcher(a).replaceAll("Nord");
				a=westWord.matcher(a).replaceAll("West");
				a=sudWord.matcher(a).replaceAll("Sud");
				// A single non-digit glued to a number, as in "B27", is split to "B|27".
				r=letterDigits.matcher(a).replaceAll("$1|$2");

			} else if (languageCode==LangCode.ZH) { 
				//split numbers into single digits
				a=fourDigits.matcher(a).replaceAll("$1+$2+$3+$4");
				// Four digits are split before three and two so each run ends as single digits:
				// "12345" becomes "1+2+3+45" and then "1+2+3+4+5".
				a=threeDigits.matcher(a).replaceAll("$1+$2+$3");
				r=digitPair.matcher(a).replaceAll("$1+$2");
			} 
			//English
			else {
				a=a.replace('\\','/');
				a=doubleSlash.matcher(a).replaceAll(" ");
				a=hyphen.matcher(a).replaceAll(" ");
				a=edgeSpaces.matcher(a).replaceAll("");
				
				a=parens.matcher(a).replaceAll("/");
				// Slashes with the spaces around them collapse to one "/", so "Oak Dr / Elm St"
				// becomes "Oak Dr/Elm St" and the lookahead of drive and streetFollowed sees the
				// slash directly.
				a=slashes.matcher(a).replaceAll("/");
			
				// "Oak Dr N/Elm St" becomes "Oak Drive N/Elm Street", since each word ends its
				// segment, optionally followed by a direction.
				a=drive.matcher(a).replaceAll("Drive");	//before "Dr" -> "Doctor"
				a=streetFollowed.matcher(a).replaceAll("Street");	//before "St" -> "Saint"
				
				// Once Drive and Street are settled, the slashes are no longer needed and all
				// segments join into one space-separated phrase.
				a=separators.matcher(a).replaceAll(" ");
				
				a=airForceBase.matcher(a).replaceAll("Air Force Base");
				a=alley.matcher(a).replaceAll("Alley");
				a=alternate.matcher(a).replaceAll("Alternate");
				a=bypass.matcher(a).replaceAll("Bypass");
				// The case-sensitive "BR" is claimed here before the bridge step, so "BR" reads
				// "Business Route" while "Br" or "Brg" reads "Bridge".
				a=businessRoute.matcher(a).replaceAll("Business Route");
				a=bridge.matcher(a).replaceAll("Bridge");
				a=causeway.matcher(a).replaceAll("Causeway");
				a=center.matcher(a).replaceAll("Center");
				a=close.matcher(a).replaceAll("Close");
				a=common.matcher(a).replaceAll("Common");
				a=crossing.matcher(a).replaceAll("Crossing");
				a=extension.matcher(a).replaceAll("Extension");
				a=freeway.matcher(a).replaceAll("Freeway");
				a=green.matcher(a).replaceAll("Green");
				a=heights.matcher(a).replaceAll("Heights");
				a=international.matcher(a).replaceAll("International");
				a=loop.matcher(a).replaceAll("Loop");
				a=mountain.matcher(a).replaceAll("Mountain");
				a=point.matcher(a).replaceAll("Point");
				a=railroad.matcher(a).replaceAll("Railroad");
				a=skyway.matcher(a).replaceAll("Skyway"); 
				a=trail.matcher(a).replaceAll("Trail");
				a=way.matcher(a).replaceAll("Way");
				a=highway.matcher(a).replaceAll("Highway");
				a=square.matcher(a).replaceAll("Square");
				a=passage.matcher(a).replaceAll("Passage");
	
				// Most type patterns need a space before the word, so a first word such as "Ct" is
				// left alone; only patterns that also accept the start of the text expand it.
				a=court.matcher(a).replaceAll("Court");
				a=tunnel.matcher(a).replaceAll("Tunnel");
				a=terrace.matcher(a).replaceAll("Terrace");
				a=crescent.matcher(a).replaceAll("Crescent");
				a=gardens.matcher(a).replaceAll("Gardens");
				a=grove.matcher(a).replaceAll("Grove");
				a=park.matcher(a).replaceAll("Park");
				a=parade.matcher(a).replaceAll("Parade");
				a=circle.matcher(a).replaceAll("Circle");
				a=place.matcher(a).replaceAll("Place"); 
				a=blvd.matcher(a).replaceAll("Boulevard");
				a=avenueAlt.matcher(a).replaceAll("Avenue");
				a=parkwayShort.matcher(a).replaceAll("Parkway");
				a=road.matcher(a).replaceAll("Road");
				a=lane.matcher(a).replaceAll("Lane");
				a=township.matcher(a).replaceAll("Township");
				a=turnpike.matcher(a).replaceAll("Turnpike");
				a=expresswayLong.matcher(a).replaceAll("Expressway");
				a=estate.matcher(a).replaceAll("Estate");
				a=industrial.matcher(a).replaceAll("Industrial");
				// Any "St" not already turned into Street here reads as Saint, so "St Louis Ave"
				// becomes "Saint Louis Avenue".
				a=saint.matcher(a).replaceAll("Saint");
				a=doctor.matcher(a).replaceAll("Doctor");
				a=fort.matcher(a).replaceAll("Fort");
				a=mount.matcher(a).replaceAll("Mount");
				a=junior.matcher(a).replaceAll("Junior");
				a=senior.matcher(a).replaceAll("Senior");
							
				// The letter must be followed by a space, so "i 95" becomes "I 95" but a trailing
				// "I" is untouched.
				a=iWord.matcher(a).replaceAll("I");
				a=route.matcher(a).replaceAll("Route");
				a=usWord.matcher(a).replaceAll("U S");
				a=forestService.matcher(a).replaceAll("Forest Service Road");
				a=transCanada.matcher(a).replaceAll("Trans-Canada");
				// Each of these four drops the region code and keeps the number, so "TX 71"
				// becomes "Highway 71".
				a=territoryRoute.matcher(a).replaceAll("Highway $1");
				a=districtRoute.matcher(a).replaceAll("Highway $1");
				a=stateRoute.matcher(a).replaceAll("Highway $1");
				a=canadianRoute.matcher(a).replaceAll("Highway $1");
				// Runs after route and highway have expanded, so "County Rte 5" is first "County
				// Route 5" and then matches the COUNTY ROUTE alternative, giving "Route 5".
				a=countyRoute.matcher(a).replaceAll("Route $1");
				
				// The letter must be followed by a space or dash, so "1405A" as the last word is
				// not matched.
				a=digitLetterA.matcher(a).replaceAll("$1 ay "); 		//Factor out letter A from address building like "1405A Q St", "1407A Q St"
				a=aDigit.matcher(a).replaceAll(" ay $1"); //"E Boundary Rd; A 1800"; 
				//house numbers are read in digit groups separated by '|'
				a=sixDigits.matcher(a).replaceAll("$1|$2|$3|$4|$5|$6");
				a=fiveDigits.matcher(a).replaceAll("$1|$2|$3|$4|$5");
				// Four digits split into two pairs before the three-digit rule runs, so "1405"
				// becomes "14|05" and is not split again.
				a=digitPairs.matcher(a).replaceAll("$1|$2");
				a=digitTriple.matcher(a).replaceAll("$1|$2");
				// "1900" becomes "19|00" and then "19 hundred"; "1405" becomes "14|05" and then
				// "14 Oh 5" at the next step.
				a=pipeZeroZero.matcher(a).replaceAll(" hundred ");
				a=pipeZeroDigit.matcher(a).replaceAll(" Oh $1");
				// Only an uppercase first letter is rewritten, so "1ST" and "1St" become "1st",
				// while an already lowercase "1st" stays as it is.
				a=firstOrdinal.matcher(a).replaceAll("1st");
				a=secondOrdinal.matcher(a).replaceAll("2nd");
				a=thirdOrdinal.matcher(a).replaceAll("3rd");
				a=ordinalTh.matcher(a).replaceAll("$1th");
				// Turns an ordinal left by the Oh step into hundreds: "105TH" goes to "1|05TH",
				// then "1 Oh 5TH", then "1 Oh 5th", then "1 hundred 5th".
				a=ohOrdinal.matcher(a).replaceAll(" hundred $1$2");
				
				// Direction letters are expanded only as the first or last word; "Main St NE" ends
				// as "Main Street North East" because the single-letter N needs a space or the end
				// right after it.
				a=northLetter.matcher(a).replaceAll("North"); 
				a=eastLetter.matcher(a).replaceAll("East"); 
				a=southLetter.matcher(a).replaceAll("South"); 
				a=westLetter.matcher(a).replaceAll("West"); 
				a=northBoundLetters.matcher(a).replaceAll("Northbound"); 
				a=eastBoundLetters.matcher(a).replaceAll("Eastbound"); 
				a=southBoundLetters.matcher(a).replaceAll("Southbound"); 
				a=westBoundLetters.matcher(a).replaceAll("Westbound"); 
				a=northEastLetters.matcher(a).replaceAll("North East");
				a=southEastLetters.matcher(a).replaceAll("South East"); 
				a=southWestLetters.matcher(a).replaceAll("South West"); 
				a=northWestLetters.matcher(a).replaceAll("North West"); 
				a=northEastLetters.matcher(a).replaceAll("North East"); 
				a=southEastLetters.matcher(a).replaceAll("South East"); 
				a=southWestLetters.matcher(a).replaceAll("South West"); 
				a=northWestLetters.matcher(a).replaceAll("North West"); 
				r = a;
				// putIfAbsent keeps an entry stored first by another call for the same key.
				cache.putIfAbsent(key, r);
			}
			return r;
		}
	}

	/**
	 * Matches BRG or BRDG in any case, but only after a space, so a first-word "Brg" is left
	 * alone.
	 */
	static final Pattern bridgeWord     = Pattern.compile("(?<= )(?i:BR(?:D|)G)(?= |$)");
	/**
	 * Case-sensitive: matches INTL or INT'L in capitals as a whole word.
	 */
	static final Pattern internationalWord     = Pattern.compile("(?<=^| )(?:INT'?L)(?= |$)");
	/**
	 * The anchor inside the group means only an all-caps STREET as the last word matches.
	 */
	static final Pattern streetWord     = Pattern.compile("(?<= )(?:STREET$)[.]?(?= |$)");
	static final Pattern boulevardWord     = Pattern.compile("(?<= )(?:BOULEVARD$)[.]?(?= |$)");
	static final Pattern avenueWord     = Pattern.compile("(?<= )(?i:AVENUE$)[.]?(?= |$)");
	static final Pattern westWord     = Pattern.compile("(?<=^| )(?i:WEST)(?= |$)");
	/**
	 * Unlike westWord, which the German branch uses, this matches only an all-caps WEST.
	 */
	static final Pattern westWordStrict     = Pattern.compile("(?<=^| )(?:WEST)(?= |$)");
	static final Pattern eastWord     = Pattern.compile("(?<=^| )(?i:EAST)(?= |$)");
	static final Pattern iWord     = Pattern.compile("(?<=^| )(?i:I)(?= )");
	static final Pattern northWord     = Pattern.compile("(?<=^| )(?i:NORTH)(?= |$)");
	static final Pattern southI     = Pattern.compile("(?<=^| )(?i:SOUTH)(?= |$)");
	/**
	 * The optional space lets both NORTHWEST and NORTH WEST match.
	 */
	static final Pattern northWestWord     = Pattern.compile("(?<=^| )(?i:NORTH ?WEST)(?= |$)");
	static final Pattern northEastWord     = Pattern.compile("(?<=^| )(?:NORTH ?EAST)(?= |$)");
	static final Pattern southWestWord     = Pattern.compile("(?<=^| )(?i:SOUTH ?WEST)(?= |$)");
	static final Pattern southEastWord     = Pattern.compile("(?<=^| )(?i:SOUTH ?EAST)(?= |$)");
	//road label followed by its number, joined with a dash
	static final Pattern routeLabel     = Pattern.compile("(?<=^| )((?i:CR|COUNTY|COUNTY ROUTE|COUNTY RTE|COUNTY HIGHWAY|COUNTY HWY|[A-Z]{2,3})) (\\d+[A-Za-z]?)(?= |$)");
	//single direction letters at the start or end of the text
	static final Pattern northLetter = Pattern.compile("^N[.]?(?= )|(?<= )N[.]?$");
	static final Pattern southLetter = Pattern.compile("^S[.]?(?= )|(?<= )S[.]?$");
	static final Pattern eastLetter = Pattern.compile("^E[.]?(?= )|(?<= )E[.]?$");
	static final Pattern westLetter = Pattern.compile("^W[.]?(?= )|(?<= )W[.]?$");
	/**
	 * The B may be either case and each letter may carry a dot, so "N.B." and "Nb" both match.
	 */
	static final Pattern northBoundLetters = Pattern.compile("^N[.]?[Bb][.]?(?= )|(?<= )N[.]?[Bb][.]?$");
	static final Pattern southBoundLetters = Pattern.compile("^S[.]?[Bb][.]?(?= )|(?<= )S[.]?[Bb][.]?$");
	static final Pattern eastBoundLetters = Pattern.compile("^E[.]?[Bb][.]?(?= )|(?<= )E[.]?[Bb][.]?$");
	static final Pattern westBoundLetters = Pattern.compile("^W[.]?[Bb][.]?(?= )|(?<= )W[.]?[Bb][.]?$");
	static final Pattern northEastLetters = Pattern.compile("^N[.]?E[.]?(?= )|(?<= )N[.]?E[.]?$");
	static final Pattern northWestLetters = Pattern.compile("^N[.]?W[.]?(?= )|(?<= )N[.]?W[.]?$");
	static final Pattern southEastLetters = Pattern.compile("^S[.]?E[.]?(?= )|(?<= )S[.]?E[.]?$");
	static final Pattern southWestLetters = Pattern.compile("^S[.]?W[.]?(?= )|(?<= )S[.]?W[.]?$");
	
	//a dot before a space or the end of the text
	static final Pattern dots  = Pattern.compile("[.](?= |$)");

	static final Pattern hyphen = Pattern.compile("[-]");
	static final Pattern parens = Pattern.compile("[()]");
	/**
	 * Removes leading and trailing runs of spaces.
	 */
	static final Pattern edgeSpaces = Pattern.compile("^ +| +$");
	static final Pattern separators = Pattern.compile("[/ ]+");
	/**
	 * Eats one optional space on each side of a slash run.
	 */
	static final Pattern slashes = Pattern.compile(" ?/+ ?");
	static final Pattern doubleSlash = Pattern.compile("//");
	static final Pattern threeDigits = Pattern.compile("(\\d)(\\d)(\\d)");
	static final Pattern fourDigits = Pattern.compile("(\\d)(\\d)(\\d)(\\d)");
	static final Pattern fiveDigits = Pattern.compile("(\\d)(\\d)(\\d)(\\d)(\\d)");
	static final Pattern sixDigits = Pattern.compile("(\\d)(\\d)(\\d)(\\d)(\\d)(\\d)");
	static final Pattern digitPairs = Pattern.compile("(\\d\\d)(\\d\\d)");
	static final Pattern digitTriple = Pattern.compile("(\\d)(\\d\\d)");
	static final Pattern digitPair = Pattern.compile("(\\d)(\\d)");
	/**
	 * The first group is one non-digit character, so only a single letter, or another lone symbol,
	 * directly before the digits matches.
	 */
	static final Pattern letterDigits = Pattern.compile("(?<=^| )(\\D)(\\d+)(?= |$)");
	static final Pattern pipeZeroDigit = Pattern.compile("\\|0(\\d)");
	static final Pattern pipeZeroZero = Pattern.compile("\\|00");
	//strips a leading '!', direction letters next to spaces, dashes and parentheses
	static final Pattern directionalEdges = Pattern.compile("(^!|[NS]?[EOW]? +| +[NS]?[EOW]?$|[-()])");
	static final Pattern usWord = Pattern.compile("(?<=^| )(?i:U[.]?S[.]?)(?= )");							//U.S. 1  U S 101
	static final Pattern transCanada = Pattern.compile("(?<=^| )(?i:T[.]?C[.]?)(?= )");
	static final Pattern forestService = Pattern.compile("(?<=^| )(?i:N[.]?F[.]?)(?= )");

	static final Pattern thirdOrdinal = Pattern.compile("3R[Dd]");
	static final Pattern firstOrdinal = Pattern.compile("1S[Tt]");
	static final Pattern secondOrdinal = Pattern.compile("2N[Dd]");
	static final Pattern ordinalTh = Pattern.compile("(\\d)T[Hh]");
	/**
	 * The separator before the letter is consumed, which is why its replacement starts with a
	 * space.
	 */
	static final Pattern aDigit = Pattern.compile("(?:^|[- ])[aA] ?(\\d)");
	static final Pattern digitLetterA = Pattern.compile("(\\d) ?[aA][- ]");
	static final Pattern ohOrdinal = Pattern.compile(" Oh (\\d)(st|nd|rd|th)");

	//German direction words
	static final Pattern nord = Pattern.compile("(?<=^| )(?i:NORD)(?= |$)");
	static final Pattern sudWord = Pattern.compile("(?<=^| )(?i:SUD)(?= |$)");
	static final Pattern ost = Pattern.compile("(?<=^| )(?i:OST)(?= |$)");
	
	static final Pattern alley = Pattern.compile("(?<= )(?i:ALY)[.]?(?= |$)");
	static final Pattern avenueAlt = Pattern.compile("(?<= )(?i:AVE?)[.]?(?= |$)");
	static final Pattern ave = Pattern.compile("(?<= )(?i:AVE?)[.]?(?= |$)");
	static final Pattern square = Pattern.compile("(?<= )(?i:SQ)[.]?(?= |$)");
	/**
	 * The two-letter code is dropped by the replacement; only the number and its optional letter
	 * suffix are kept in group 1.
	 */
	static final Pattern stateRoute = Pattern.compile("(?<=^| )(?i:AL|AK|AZ|AR|AS|CA|CO|CT|DE|FL|GA|HI|ID|IL|IN|IA|KS|KY|LA|ME|MD|MA|MI|MN|MS|MO|MT|NE|NV|NH|NJ|NM|NY|NC|ND|OH|OK|OR|PA|RI|SC|SD|TN|TX|UT|VT|VA|VI|WA|WV|WI|WY) (\\d+[A-Za-z]?)(?= |$)");				
	static final Pattern canadianRoute = Pattern.compile("(?<=^| )(?i:AB|BC|MB|NB|NL|NT|NS|NU|ON|PE|QC|SK|YT) (\\d+[A-Za-z]?)(?= |$)");
	
	/**
	 * Same shape as stateRoute for the codes listed here.
	 */
	static final Pattern territoryRoute = Pattern.compile("(?<=^| )(?i:FM|GU|MH|MP|PR) (\\d+[A-Za-z]?)(?= |$)");
	static final Pattern districtRoute = Pattern.compile("(?<=^| )(?i:DC) (\\d+[A-Za-z]?)(?= |$)");
	
	static final Pattern common = Pattern.compile("(?<= )(?i:COM)[.]?(?= |$)");
	static final Pattern mountain = Pattern.compile("(?<=^| )(?i:MTN)[.]?(?= |$)");
	static final Pattern mount = Pattern.compile("(?<=^| )(?i:MT)[.]?(?= |$)");
	static final Pattern park = Pattern.compile("(?<= )(?i:PK)[.]?(?= |$)");
	static final Pattern place = Pattern.compile("(?<= )(?i:PL)[.]?(?= |$)");
	static final Pattern point = Pattern.compile("(?<= )(?i:PT)[.]?(?= |$)");
	static final Pattern doctor = Pattern.compile("(?<=^| )(?i:DR)[.]?(?= |$)");
	static final Pattern saint = Pattern.compile("(?<=^| )(?i:ST)[.]?(?= |$)");
	static final Pattern fort = Pattern.compile("(?<=^| )(?i:FT)[.]?(?= |$)");
	static final Pattern industrial = Pattern.compile("(?<=^| )(?i:IND)[.]?(?= |$)");
	static final Pattern international = Pattern.compile("(?<=^| )(?i:INT'?L)[.]?(?= |$)");
	static final Pattern expresswayLong = Pattern.compile("(?<= )(?i:EXPW?Y)[.]?(?= |$)");
	static final Pattern expressway = Pattern.compile("(?<= )(?i:EXPW?Y)[.]?(?= |$)");
	/**
	 * Every letter except P, K and Y is optional, and no case flag is set.
	 */
	static final Pattern parkwayLong = Pattern.compile("(?<= )(?:PA?R?KW?A?Y)[.]?(?= |$)");
	static final Pattern parkwayShort = Pattern.compile("(?<= )(?i:PKW?Y)[.]?(?= |$)");
	static final Pattern skyway = Pattern.compile("(?<= )(?i:SKWY)[.]?(?= |$)");
	static final Pattern township = Pattern.compile("(?<= )(?i:TWP)[.]?(?= |$)");
	static final Pattern turnpike = Pattern.compile("(?<= )(?i:TPKE)[.]?(?= |$)");
	static final Pattern tunnel = Pattern.compile("(?<= )(?i:TUN)[.]?(?= |$)");

	static final Pattern route = Pattern.compile("(?<=^| )(?i:RTE?)(?= )");
	static final Pattern highway = Pattern.compile("(?<=^| )(?i:HWY)[.]?(?= |$)");
	static final Pattern freeway = Pattern.compile("(?<= )(?i:FWY)[.]?(?= |$)");
	static final Pattern railroad = Pattern.compile("(?<= )(?i:RR)[.]?(?= |$)");
	static final Pattern airForceBase = Pattern.compile("(?<= )(?i:AFB)[.]?(?= |$)");
	static final Pattern alternate = Pattern.compile("(?<= )(?i:ALT)[.]?(?= |$)");
	static final Pattern bypass = Pattern.compile("(?<= )(?i:BYP)[.]?(?= |$)");
	/**
	 * No case flag and no dot, so only the capitals "BR" match.
	 */
	static final Pattern businessRoute = Pattern.compile("(?<= )(?:BR)(?= |$)");
	static final Pattern trail = Pattern.compile("(?<= )(?i:TRL)[.]?(?= |$)");
	static final Pattern countyRoute = Pattern.compile("(?<=^| )(?i:CR|COUNTY|COUNTY ROUTE|COUNTY RTE|COUNTY HIGHWAY|COUNTY HWY) (\\d+[A-Za-z]?)(?= |$)");
	
	static final Pattern close = Pattern.compile("(?<= )(?i:CL)[.]?(?= |$)");
	static final Pattern court = Pattern.compile("(?<= )(?i:CT)[.]?(?= |$)");
	static final Pattern center = Pattern.compile("(?<= )(?i:CTR)[.]?(?= |$)");
	static final Pattern circle = Pattern.compile("(?<= )(?i:CIR)[.]?(?= |$)");
	static final Pattern crossing = Pattern.compile("(?<= )(?i:XING)[.]?(?= |$)");
	static final Pattern causeway = Pattern.compile("(?<= )(?i:CSWY)[.]?(?= |$)");
	static final Pattern blvd = Pattern.compile("(?<= )(?i:BLVD)[.]?(?= |$)");
	/**
	 * The empty alternative lets a bare "BR" match as well as BRG and BRDG.
	 */
	static final Pattern bridge = Pattern.compile("(?<= )(?i:BR(?:DG|G|))[.]?(?= |$)");
	static final Pattern estate = Pattern.compile("(?<= )(?i:EST)[.]?(?= |$)");
	static final Pattern extension = Pattern.compile("(?<= )(?i:EXT)[.]?(?= |$)");
	static final Pattern crescent = Pattern.compile("(?<= )(?i:CRES)[.]?(?= |$)");

	static final Pattern road = Pattern.compile("(?<= )(?i:RD)[.]?(?= |$)");
	static final Pattern lane = Pattern.compile("(?<= )(?i:LN)[.]?(?= |$)");
	static final Pattern loop = Pattern.compile("(?<= )(?i:LP)[.]?(?= |$)");
	static final Pattern terrace = Pattern.compile("(?<= )(?i:TER)[.]?(?= |$)");
	static final Pattern way = Pattern.compile("(?<= )(?i:WY)[.]?(?= |$)");
	//"Dr"/"St" as the last word, optionally followed by a direction, before a slash or the end
	static final Pattern drive = Pattern.compile("(?<= )(?i:DR)[.]?(?=(?:| (?i:N[.]?[WEB]?[.]?|S[.]?[WEB]?[.]?|E[.]?B?[.]?|W[.]?B?[.]?|NORTH|SOUTH|EAST|WEST|NORTH ?EAST|NORTH ?WEST|SOUTH ?EAST|SOUTH ?WEST|))(?:/|$))");
	static final Pattern streetFollowed = Pattern.compile("(?<= )(?i:ST)[.]?(?=(?:| (?i:N[.]?[WEB]?[.]?|S[.]?[WEB]?[.]?|E[.]?B?[.]?|W[.]?B?[.]?|NORTH|SOUTH|EAST|WEST|NORTH ?EAST|NORTH ?WEST|SOUTH ?EAST|SOUTH ?WEST|))(?:/|$))");
	static final Pattern grove = Pattern.compile("(?<= )(?i:GR)[.]?(?= |$)");
	static final Pattern green = Pattern.compile("(?<= )(?i:GN)[.]?(?= |$)");
	static final Pattern gardens = Pattern.compile("(?<= )(?i:GDNS)[.]?(?= |$)");

	/**
	 * Can match at the start of the text, unlike most street-type patterns.
	 */
	static final Pattern senior = Pattern.compile("(?<=^| )(?i:SR)[.]?(?= |$)");
	static final Pattern junior = Pattern.compile("(?<=^| )(?i:JR)[.]?(?= |$)");

	static final Pattern parade = Pattern.compile("(?<= )(?i:PDE)[.]?(?= |$)");
	static final Pattern passage = Pattern.compile("(?<= )(?i:PSGE)[.]?(?= |$)");
	
	static final Pattern heights = Pattern.compile("(?<= )(?i:HTS)[.]?(?= |$)");
}
