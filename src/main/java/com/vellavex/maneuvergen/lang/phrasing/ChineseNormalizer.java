/*
 * Prepares road labels for speech with regular expressions. toKey strips noise to form a lookup
 * key, and normalize returns its input unchanged. localize rewrites a label and caches the result
 * under a key built from country, language and the raw text. In localize, parentheses, double
 * slashes and dashes become spaces, the ends are trimmed, and digit runs are split with plus
 * signs.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.LanguageBase;
import com.vellavex.maneuvergen.lang.RoutingCountrySpecifics.CountryCode;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import java.util.regex.Pattern;

public final class ChineseNormalizer extends LanguageBase
{
	static final Pattern digitTripletPattern;
	static final Pattern digitQuadPattern;
	static final Pattern edgeSpacesPattern;
	static final Pattern digitPairPattern;
	static final Pattern dashPattern;
	static final Pattern parenPattern;
	static final Pattern slashPattern;
	static final Pattern noisePattern;
	public ChineseNormalizer(final LangCode languageCode, final String place,final int ruleNum)
	{
		// A null language falls back to ZH, and the country is fixed to CN.
		super((languageCode == null)?LangCode.ZH:languageCode,CountryCode.CN,place,ruleNum);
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
			// For example, "!NW B-2" loses the leading '!', the "NW " and the dash, and becomes
			// "B2".
			return noisePattern.matcher(in).replaceAll("");
		}
	}
	@Override
	public String normalize(final String val)
	{
		return val;
	}
	@Override
	public String localize(final String val0){
		final String key = ("" + countryCode + ":" + languageCode + ":" + val0);
		String result = cache.get(key);
		if (result == null)
		{
			result = val0;
			result = parenPattern.matcher(result).replaceAll(" ");
			// The four-digit rule runs first and the shorter rules pick up what is left: "123456"
			// becomes "1+2+3+456", and the triplet rule then gives "1+2+3+4+5+6".
			result = digitQuadPattern.matcher(result).replaceAll("$1+$2+$3+$4");
			result = digitTripletPattern.matcher(result).replaceAll("$1+$2+$3");
			result = digitPairPattern.matcher(result).replaceAll("$1+$2");
			// Backslashes become slashes so that a doubled backslash is caught by the "//" rule; a
			// single slash is kept.
			result = result.replace('\\', '/');
			result = slashPattern.matcher(result).replaceAll(" ");
			result = dashPattern.matcher(result).replaceAll(" ");
			result = edgeSpacesPattern.matcher(result).replaceAll("");
			cache.putIfAbsent(key,result);
		}
		return result;
	}
	static
	{
		digitTripletPattern = Pattern.compile("(\\d)(\\d)(\\d)");
		digitQuadPattern = Pattern.compile("(\\d)(\\d)(\\d)(\\d)");
		edgeSpacesPattern = Pattern.compile("^ +| +$");
		digitPairPattern = Pattern.compile("(\\d)(\\d)");
		dashPattern = Pattern.compile("[-]");
		parenPattern = Pattern.compile("[()]");
		slashPattern = Pattern.compile("//");
		noisePattern = Pattern.compile("(^!|[NS]?[EOW]? +| +[NS]?[EOW]?$|[-()])");
	}
}
