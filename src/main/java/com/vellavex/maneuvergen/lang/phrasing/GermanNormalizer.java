/*
 * Prepares road labels with regular expressions. toKey strips noise to form a lookup key, and
 * normalize returns its input unchanged. localize cleans punctuation, spells the compass words as
 * Ost, Nord, West and Süd, and puts a pipe between a single leading character and a street number.
 * It caches the result under a key of country, language and the raw text.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.LanguageBase;
import com.vellavex.maneuvergen.lang.RoutingCountrySpecifics.CountryCode;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import java.util.regex.Pattern;

public final class GermanNormalizer extends LanguageBase
{
	static final Pattern westPattern;
	static final Pattern sudPattern;
	static final Pattern nordPattern;
	static final Pattern ostPattern;
	static final Pattern edgeSpacesPattern;
	static final Pattern streetNumberPattern;
	static final Pattern dashPattern;
	static final Pattern parenPattern;
	static final Pattern slashPattern;
	static final Pattern noisePattern;
	public GermanNormalizer(final LangCode languageCode, final String place,final int ruleNum)
	{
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
	public String localize(final String val0)
	{
		final String key = ("" + countryCode + ":" + languageCode + ":" + val0);
		String result = cache.get(key);
		if (result == null)
		{
			String trans = val0;
			// Cleanup runs before the word rules, so dashes, parentheses and double slashes
			// already count as word boundaries when those rules run.
			trans = parenPattern.matcher(trans).replaceAll(" ");
			trans = trans.replace('\\', '/');
			trans = slashPattern.matcher(trans).replaceAll(" ");
			trans = dashPattern.matcher(trans).replaceAll(" ");
			trans = edgeSpacesPattern.matcher(trans).replaceAll("");
			// These match whole words only, ignoring case and bounded by start, end or a space. So
			// "SUD-WEST" becomes "Süd West" after the dash rule, while "OSTRING" is left alone.
			trans = ostPattern.matcher(trans).replaceAll("Ost");
			trans = nordPattern.matcher(trans).replaceAll("Nord");
			trans = westPattern.matcher(trans).replaceAll("West");
			// "SUD" and "SÜD" in any case both give "Süd".
			trans = sudPattern.matcher(trans).replaceAll("Süd");
			// A single non-digit followed by digits as a whole word gets a pipe after the letter;
			// all digits are kept, e.g. "A123" becomes
			// "A|123".
			trans = streetNumberPattern.matcher(trans).replaceAll("$1|$2");
			result = trans;
			cache.putIfAbsent(key,result);
		}
		return result;
	}
	static
	{
		westPattern = Pattern.compile("(?<=^| )(?i:WEST)(?= |$)");
		sudPattern = Pattern.compile("(?<=^| )(?i:S[UÜ]D)(?= |$)");
		nordPattern = Pattern.compile("(?<=^| )(?i:NORD)(?= |$)");
		ostPattern = Pattern.compile("(?<=^| )(?i:OST)(?= |$)");
		edgeSpacesPattern = Pattern.compile("^ +| +$");
		streetNumberPattern = Pattern.compile("(?<=^| )(\\D)(\\d+)(?= |$)");
		dashPattern = Pattern.compile("[-]");
		parenPattern = Pattern.compile("[()]");
		slashPattern = Pattern.compile("//");
		noisePattern = Pattern.compile("(^!|[NS]?[EOW]? +| +[NS]?[EOW]?$|[-()])");
	}
}
