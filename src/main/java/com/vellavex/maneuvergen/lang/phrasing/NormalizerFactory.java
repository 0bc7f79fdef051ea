/*
 * Picks the label normalizer for a country. DE, CN and US each get their own class, and every
 * other country gets EnglishNormalizer. Language, place and rule number are passed through
 * unchanged.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.LanguageBase;
import com.vellavex.maneuvergen.lang.RoutingCountrySpecifics.CountryCode;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

public final class NormalizerFactory
{
	public static LanguageBase createNormalizer(final LangCode language, final CountryCode country, final String place,final int ruleNum){
		LanguageBase normalizer;
		// A null country makes the enum switch throw NullPointerException.
		switch(country){
		case DE:
			normalizer=new GermanNormalizer(language,place,ruleNum);
			break;
		case CN:
			normalizer=new ChineseNormalizer(language,place,ruleNum);
			break;
		case US:
			normalizer=new UsAddressNormalizer(language,place,ruleNum);
			break;
		default:
			normalizer=new EnglishNormalizer(language,place,ruleNum);
			break;
		}
		return normalizer;
	}
}
