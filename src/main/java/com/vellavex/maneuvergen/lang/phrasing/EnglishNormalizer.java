/*
 * Prepares road labels for English speech with regular expressions. toKey strips noise to form a
 * lookup key, and normalize returns its input unchanged. localize cleans punctuation, splits digit
 * runs with '|' markers, speaks those markers as "hundred" or "Oh", and fixes ordinal suffixes. It
 * caches the result under a key of country, language and the raw text.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.LanguageBase;
import com.vellavex.maneuvergen.lang.RoutingCountrySpecifics.CountryCode;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import java.util.regex.Pattern;

public final class EnglishNormalizer extends LanguageBase
{
	static final Pattern threeRdPattern;
	static final Pattern ohOrdinalPattern;
	static final Pattern digitAPattern;
	static final Pattern pipeZeroDigitPattern;
	static final Pattern pipeDoubleZeroPattern;
	static final Pattern oneStPattern;
	static final Pattern sixDigitPattern;
	static final Pattern fourDigitPattern;
	static final Pattern edgeSpacesPattern;
	static final Pattern digitThPattern;
	static final Pattern letterADigitPattern;
	static final Pattern fiveDigitPattern;
	static final Pattern threeDigitSplitPattern;
	static final Pattern twoNdPattern;
	static final Pattern dashPattern;
	static final Pattern parenPattern;
	static final Pattern slashPattern;
	static final Pattern noisePattern;
	public EnglishNormalizer(final LangCode languageCode, final String place,final int ruleNum)
	{
		// A null language falls back to EN, and the country is fixed to US.
		super((languageCode == null)?LangCode.EN:languageCode,CountryCode.US,place,ruleNum);
	}
	@Override
	public String toKey(final String in)
	{
		if (in == null)
		{
			return null;
		}
		else
		{
			// Spaces go together with up to two direction letters before them, so word endings go
			// too: "MAIN ST" becomes "MAIST".
			return noisePattern.matcher(in).replaceAll("");
		}
	}
	@Override
	public String normalize(final String val)
	{
		return val;
	}
	@Override
	public String localize(final String val0)
	{
		final String key = ("" + countryCode + ":" + languageCode + ":" + val0);
		String result = cache.get(key);
		if (result == null)
		{
			String trans = val0;
			trans = parenPattern.matcher(trans).replaceAll(" ");
			trans = trans.replace('\\', '/');
			trans = slashPattern.matcher(trans).replaceAll(" ");
			trans = dashPattern.matcher(trans).replaceAll(" ");
			trans = edgeSpacesPattern.matcher(trans).replaceAll("");
			// Dashes are already spaces here, so only a following space completes the match: "5A
			// B" gives "5 ay B". A final "5A" stays as it is because the trim removed any space
			// after it.
			trans = digitAPattern.matcher(trans).replaceAll("$1 ay ");
			// The leading space or start of text is consumed, so "A 1" gives " ay 1", which starts
			// with a space even after the trim.
			trans = letterADigitPattern.matcher(trans).replaceAll(" ay $1");
			// Longest groups run first. Six and five digits split into single digits, four digits
			// into pairs ("1234" becomes "12|34"), and three digits into one digit plus a pair
			// ("105" becomes "1|05").
			trans = sixDigitPattern.matcher(trans).replaceAll("$1|$2|$3|$4|$5|$6");
			trans = fiveDigitPattern.matcher(trans).replaceAll("$1|$2|$3|$4|$5");
			trans = fourDigitPattern.matcher(trans).replaceAll("$1|$2");
			trans = threeDigitSplitPattern.matcher(trans).replaceAll("$1|$2");
			// Here "19|00" reads "19 hundred " and "1|05" reads "1 Oh 5".
			trans = pipeDoubleZeroPattern.matcher(trans).replaceAll(" hundred ");
			trans = pipeZeroDigitPattern.matcher(trans).replaceAll(" Oh $1");
			trans = oneStPattern.matcher(trans).replaceAll("1st");
			trans = twoNdPattern.matcher(trans).replaceAll("2nd");
			trans = threeRdPattern.matcher(trans).replaceAll("3rd");
			trans = digitThPattern.matcher(trans).replaceAll("$1th");
			// This runs after the ordinal rules: "105TH" passes through "1|05TH", "1 Oh 5TH" and
			// "1 Oh 5th" and ends as "1 hundred 5th".
			trans = ohOrdinalPattern.matcher(trans).replaceAll(" hundred $1$2");
			result = trans;
			cache.putIfAbsent(key,result);
		}
		return result;
	}
	static
	{
		threeRdPattern = Pattern.compile("3R[Dd]");
		ohOrdinalPattern = Pattern.compile(" Oh (\\d)(st|nd|rd|th)");
		digitAPattern = Pattern.compile("(\\d) ?[aA][- ]");
		pipeZeroDigitPattern = Pattern.compile("\\|0(\\d)");
		pipeDoubleZeroPattern = Pattern.compile("\\|00");
		oneStPattern = Pattern.compile("1S[Tt]");
		sixDigitPattern = Pattern.compile("(\\d)(\\d)(\\d)(\\d)(\\d)(\\d)");
		fourDigitPattern = Pattern.compile("(\\d\\d)(\\d\\d)");
		edgeSpacesPattern = Pattern.compile("^ +| +$");
		digitThPattern = Pattern.compile("(\\d)T[Hh]");
		letterADigitPattern = Pattern.compile("(?:^|[- ])[aA] ?(\\d)");
		fiveDigitPattern = Pattern.compile("(\\d)(\\d)(\\d)(\\d)(\\d)");
		threeDigitSplitPattern = Pattern.compile("(\\d)(\\d\\d)");
		twoNdPattern = Pattern.compile("2N[Dd]");
		dashPattern = Pattern.compile("[-]");
		parenPattern = Pattern.compile("[()]");
		slashPattern = Pattern.compile("//");
		noisePattern = Pattern.compile("(^!|[NS]?[EOW]? +| +[NS]?[EOW]?$|[-()])");
	}
}
