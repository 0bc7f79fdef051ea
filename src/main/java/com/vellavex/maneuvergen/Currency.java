package com.vellavex.maneuvergen;

/**
 * Currency used in a country. NO_CURRENCY marks a country whose currency is not kept; RMB is the
 * Chinese renminbi.
 */
public enum Currency {
	NO_CURRENCY, EUR, CAD, RMB, USD, CHF, CZK, DKK, GBP, MXN, MYR, NOK, PLN, SEK
}
