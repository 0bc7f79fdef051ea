/*
 * Builds the shop URL. It reads device and settings values, signs them with an MD5 digest, and
 * then appends the static cache entries as extra query parameters after the signature.
 */
package com.fenlerix.android.icoyote.app;

import com.lordevia.service.Digester;
import com.lordevia.service.DeviceIdProvider;
import com.lordevia.service.SettingsBase;
import com.rennorex.clock.TextFormat;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Classe utilitaire utilisee pour creer une une URL
 */
public final class UrlBuilder {

	/**
	 * Extra parameters appended to the shop url
	 */
	private static final Hashtable<String, String> cache = new Hashtable<String, String>();

	/****************************************************** 
	 ***************** URL GENERATION	*******************
	 ******************************************************/

	/**
	 * Builds the web shop url, signed with an MD5 hash<br/>
	 * 
	 * @param settings
	 * @param digester
	 * @param telephony
	 * @return URL
	 */
	public static String buildShopUrl(SettingsBase settings, Digester digester, DeviceIdProvider telephony) {
		String deviceId = telephony.getDeviceId();
		String language = settings.getString("language");
		String webServicePartnerId = settings.getString("webServicePartnerId");
		String webShopKey = settings.getString("webShopKey");
		String version = settings.getString("softwareVersion");
		String country = settings.getString("default_country_code");

		StringBuffer sb = new StringBuffer();
		sb.append("partner_id=").append(webServicePartnerId).append("&gid=").append(deviceId);
		sb.append("&vsoft=").append(version).append("&lang=").append(language);
		// country_code is left out of both the signed text and the URL when it is null or empty,
		// which keeps the two in step.
		if (country != null && !"".equals(country)) {
			sb.append("&country_code=").append(country);
		}
		sb.append(webShopKey);

		// The signed text is the query without the leading "?", followed directly by webShopKey.
		// For example, partner_id=P&gid=D&vsoft=V&lang=fr with key K hashes
		// "partner_id=P&gid=D&vsoft=V&lang=frK". The URL query below must use the same fields in
		// the same order, or h will not match it. getBytes uses the platform default charset.
		byte[] hash = digester.digest("MD5", sb.toString().getBytes());

		StringBuffer urlBuffer = new StringBuffer(settings.getString("webShopUrl"));
		urlBuffer.append("/?partner_id=").append(webServicePartnerId).append("&gid=").append(deviceId);
		urlBuffer.append("&vsoft=").append(version).append("&lang=").append(language);
		if (country != null && !"".equals(country)) {
			urlBuffer.append("&country_code=").append(country);
		}
		urlBuffer.append("&h=").append(TextFormat.toHex(hash));

		// CACHE SETTINGS
		Enumeration<String> keys = cache.keys();
		// Cache entries come after h, so the hash does not cover them, and their order follows
		// Hashtable enumeration, which is unspecified.
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			urlBuffer.append('&').append(key).append('=').append(cache.get(key));
		}
		return urlBuffer.toString();
	}

}
