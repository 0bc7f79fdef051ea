/*
 * Holds the language, country, name tag and variant common to routing languages, whose subclasses
 * define normalize, localize and toKey. Each construction empties the shared static cache once it
 * holds more than 1024 entries.
 */
package com.vellavex.maneuvergen.lang;

import java.util.concurrent.ConcurrentHashMap;

public abstract class LanguageBase
{
	public RoutingLanguage.LangCode languageCode;
	
	public RoutingCountrySpecifics.CountryCode countryCode;
	
	public String nameTag;
	
	public int variant;

	public static final ConcurrentHashMap<String, String>	cache	= new ConcurrentHashMap<String, String>(1024, 0.25f);
	public abstract String normalize(String s);

	public abstract String localize(String s);

	public abstract String toKey(String s);
	
	/**
	 * Returns null when values has the same toKey result as keys, either as given or after
	 * normalize; otherwise, or when either argument is null, values comes back unchanged.
	 */
	public final String stripRedundant(String keys, String values)
	{
		if (keys != null && values != null)
		{
			// don't duplicate names
			if (toKey(keys).equals(toKey(values)))
			{
				values = null;
			} else if (toKey(keys).equals(toKey(normalize(values))))
			{
				values = null;
			}
		}
		return values;
	}

	
	public LanguageBase(RoutingLanguage.LangCode languageCode, RoutingCountrySpecifics.CountryCode countryCode, String nametag, int variant)
	{
		this.languageCode = RoutingLanguage.LangCode.EN;
		this.countryCode = RoutingCountrySpecifics.CountryCode.UNKNOWN;
		this.nameTag = "NT";
		this.languageCode = languageCode;
		this.countryCode = countryCode;
		this.nameTag = nametag;
		this.variant = variant;
		synchronized (cache)
		{

			if (cache.size() > 1024)
			{
				cache.clear();
			}
		}
	}

}
