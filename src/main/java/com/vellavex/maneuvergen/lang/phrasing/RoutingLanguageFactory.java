/*
 * Maps a language code to its phrase generator, passing t and v unchanged; DE, ES, FR and ZH get
 * dedicated classes, and any other code gets the English one.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import com.vellavex.maneuvergen.lang.RoutingLanguage;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

/** Creates language-specific {@link RoutingLanguage} instances. */
public final class RoutingLanguageFactory {
	public static RoutingLanguage create(final LangCode code, final String t, final int v) {
		switch (code) {
		case DE:
			return new GermanLanguage(t, v);
		case ES:
			return new SpanishLanguage(t, v);
		case FR:
			return new FrenchRoutingLanguage(t, v);
		case ZH:
			return new ChineseLanguage(t, v);
		default:
			return new EnglishLanguage(t, v);
		}
	}
}
