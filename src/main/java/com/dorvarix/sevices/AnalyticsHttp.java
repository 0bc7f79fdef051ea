package com.dorvarix.sevices;

import android.annotation.SuppressLint;
import android.os.Build;

import com.dorvarix.util.DeviceGroupProvider;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class AnalyticsHttp {

	/**
	 * HTTP/1.1 client with UTF-8, 10 s connect and read timeouts, and the TLS factory for https on
	 * 443.
	 */
	private static DefaultHttpClient createSslClient() {
		DefaultHttpClient client;

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null yields an empty keystore.
			trustStore.load(null, null);

			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
			// Browser-compatible verification accepts a wildcard at any subdomain depth.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			client = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			// Any setup error falls back to a default client without the timeouts or the TLS
			// factory.
			client = new DefaultHttpClient();
		}

		return client;
	}

	private static DefaultHttpClient createHttpClient() {
		DefaultHttpClient client;
		// SDK_INT is 0 when no platform value is present, such as in plain JVM tests; that case
		// takes the modern branch.
		int sdk = Build.VERSION.SDK_INT;
		// API level 8 and older get a client with its own TLS socket factory
		if ((sdk != 0) && (sdk <= 8)) {
			client = createSslClient();
		} else {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			// A new client for each call, so connections are never reused between requests.
			client = new DefaultHttpClient(params);
		}
		return client;
	}

	/**
	 * Method used to update a user on the event server of the given local
	 * environment (<i>.../user/{userId}/update</i>).
	 *
	 * @param isHttps
	 *            indicates if SDK should use HTTPS or not.<br>
	 *            If TRUE, HTTPS protocol will be used. Otherwise, HTTP protocol
	 *            will be used.
	 * @param userId
	 *            indicates user id
	 * @param mobileAppId
	 *            indicates mobile App Id
	 * @param localEnv
	 *            indicates local env (EU,US ...) for each env a special web
	 *            service will be called. See
	 *            {@link com.dorvarix.sevices.S4MAnalyticConstants.LocalEnv}
	 * @param userParams
	 *            indicates list of user params that sent to the server to make an
	 *            update in the server according to the params
	 * @return {@link Integer} representing response code from WebService, -1
	 *         if an id is missing or the request failed
	 */
	public final static int postUserUpdate(boolean isHttps, String userId,
										   String mobileAppId, S4MAnalyticConstants.LocalEnv localEnv,
										   HashMap<String, String> userParams) {
		int responseCode = -1;
		String protocole = S4MAnalyticConstants.serverUrl != null ? S4MAnalyticConstants.serverUrl : isHttps ? "https://" : "http://";
		String localEnvSubdomain = null;
		String url;
		// A null localEnv throws NullPointerException here, before any id is checked.
		switch (localEnv) {
			case DEV:
				localEnvSubdomain = "dev-events.analytics.example/2.0/";
				break;

			case EU:
				localEnvSubdomain = "eu-events.analytics.example/2.0/";
				break;

			case US:
				localEnvSubdomain = "us-events.analytics.example/2.0/";
				break;

			case BR:
				localEnvSubdomain = "br-events.analytics.example/2.0/";
				break;

			case SG:
				localEnvSubdomain = "sg-events.analytics.example/2.0/";
				break;

			default:
				localEnvSubdomain = null;
				break;
		}
		// A region with no mapping would put the literal "null" into the host.
		url = new StringBuilder().append(protocole).append(localEnvSubdomain)
				.append("app/").toString();

		// Creating Appropriate URL
		if (mobileAppId != null) {
			url += mobileAppId + "/user/";
			if (userId != null) {
				url += userId + "/update";
				responseCode = sendGetRequest(url, userParams);
			}
		}

		return responseCode;
	}

	/**
	 * Method used to send an event to the event server of the given local
	 * environment (<i>.../event/{type}/create</i>).
	 *
	 * @param isHttps
	 *            indicates if SDK should use HTTPS or not.<br>
	 *            If TRUE, HTTPS protocol will be used. Otherwise, HTTP protocol
	 *            will be used.
	 * @param type
	 *            indicates event type. To get the list of possible types
	 *            check
	 *            {@link com.dorvarix.sevices.S4MAnalyticConstants.Events}
	 * @param mobileAppId
	 *            indicates mobile App Id
	 * @param localEnv
	 *            indicates local env (EU,US ...) for each env a special web
	 *            service will be called. See
	 *            {@link com.dorvarix.sevices.S4MAnalyticConstants.LocalEnv}
	 * @param eventParams
	 *            indicates list of event params sent to the server
	 * @return {@link Integer} representing response code from WebService, -1
	 *         if the app id or type is missing or the request failed
	 */
	@SuppressLint("DefaultLocale")
	public final static int postEvent(boolean isHttps,
									  S4MAnalyticConstants.Events type, String mobileAppId,
									  S4MAnalyticConstants.LocalEnv localEnv, HashMap<String, String> eventParams) {
		int responseCode = -1;
		String protocole = S4MAnalyticConstants.serverUrl != null ? S4MAnalyticConstants.serverUrl : isHttps ? "https://" : "http://";
		String url;
		String localEnvSubdomain = null;
		switch (localEnv) {
			case DEV:
				localEnvSubdomain = "dev-events.analytics.example/2.0/";
				break;

			case EU:
				localEnvSubdomain = "eu-events.analytics.example/2.0/";
				break;

			case US:
				localEnvSubdomain = "us-events.analytics.example/2.0/";
				break;

			case BR:
				localEnvSubdomain = "br-events.analytics.example/2.0/";
				break;

			case SG:
				localEnvSubdomain = "sg-events.analytics.example/2.0/";
				break;

			default:
				localEnvSubdomain = null;
				break;
		}
		url = new StringBuilder().append(protocole).append(localEnvSubdomain)
				.append("app/").toString();

		// Creating Appropriate URL
		if (mobileAppId != null) {
			url += mobileAppId + "/event/";

			if (type != null) {
				// Every constant is listed, so each type gets "/create"; a newly added constant
				// would hit default and send to ".../event/" alone.
				switch (type) {
					case action:
					case browsing:
					case close:
					case share:
					case open:
					case install:
					case update:
					case purchase:
					case connection:
					case disconnection:
					case search:
					case subscription:
					case unsubscription:
					case lead:
					case txActivation:
					case txDeactivation:
						url += type.toString() + "/create";
						break;

					default:
						break;
				}

				// Send Correct event according to it's type
				if (type != null) {
					new StringBuilder().append("Sending ")
							.append(type.name().toUpperCase())
							.append(" Request");
				}
				// Sent for any non-null type, even when the switch added no path.
				responseCode = sendGetRequest(url, eventParams);
			}
		}
		return responseCode;
	}

	/**
	 * Method used to send GET Request to the server.<br>
	 * The values are appended to the URL as query parameters.
	 *
	 * @param url
	 *            indicates the URL where to send the request
	 * @param values
	 *            Values to send with GET request
	 * @return HTTP status code of the response, -1 if the request failed
	 */
	private static int sendGetRequest(String url, HashMap<String, String> values) {

		// The client is never shut down after the call.
		DefaultHttpClient httpClient = createHttpClient();
		HttpGet httpGet;
		try {
			/* OPTIONAL parameters */
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			// values must not be null; a null map throws and the method returns -1.
			if (values.size() > 0) {
				// The "dg" value is replaced by the device group only when the caller already sent
				// the key; the caller's map is changed in place.
				if (values.containsKey("dg")) {
					String devGroup = DeviceGroupProvider.getDeviceGroup();
					if (devGroup != null) {
						values.put("dg", devGroup);
					}
				}

				for (Entry<String, String> pair : values.entrySet()) {
					String key = pair.getKey();
					String value = pair.getValue();

					// Uses the non-short-circuit '&'. Pairs with an empty or null value are
					// dropped.
					if ((key != null & (value != null && value.length() > 0))) {
						nvps.add(new SortableNameValuePair(key, value));
					}
				}
			}

			// HashMap order is not fixed, so the parameter order in the query can change from one
			// call to another.
			String params = URLEncodedUtils.format(nvps, HTTP.UTF_8);
			// With no parameters the URL still ends in "?".
			String requestUrl = new StringBuilder().append(url).append("?")
					.append(params).toString();

			httpGet = new HttpGet(requestUrl);
			httpGet.setHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			HttpResponse response = httpClient.execute(httpGet);
			StatusLine status = response.getStatusLine();
			int responseCode = status.getStatusCode();

			// The body is read only to consume the response; its content is ignored.
			if (responseCode == 200) {
				EntityUtils.toString(response.getEntity());
			}

			return responseCode;

		} catch (Exception e) {
			new StringBuilder().append("Post Session Exception Error: ")
					.append(e.toString());
		}
		// Reached only after an exception; every other path returns the HTTP code.
		return -1;
	}

	/**
	 * Method used to fetch Analytical status from the status server of the
	 * given local env.
	 *
	 * @param isHttps
	 *            indicates if SDK should use HTTPS or not.<br>
	 *            If TRUE, HTTPS protocol will be used. Otherwise, HTTP protocol
	 *            will be used.
	 * @param trackId
	 *            mobile App Id
	 * @param localEnv
	 *            indicates local env (EU,US ...) for each env a special web
	 *            service will be called. See
	 *            {@link com.dorvarix.sevices.S4MAnalyticConstants.LocalEnv}
	 * @return {@link String} response body for status 200 or 404, null
	 *         otherwise or if the request failed
	 */
	public final static String fetchAnalyticsStatus(boolean isHttps,
													String trackId, S4MAnalyticConstants.LocalEnv localEnv) {
		String url;
		String result = null;
		String protocole = S4MAnalyticConstants.serverUrl != null ? S4MAnalyticConstants.serverUrl : isHttps ? "https://" : "http://";
		String localEnvSubdomain = null;
		switch (localEnv) {
			case DEV:
				localEnvSubdomain = "dev-status.analytics.example/2.0/";
				break;
			case EU:
				localEnvSubdomain = "eu-status.analytics.example/2.0/";
				break;
			case US:
				localEnvSubdomain = "us-status.analytics.example/2.0/";
				break;
			case BR:
				localEnvSubdomain = "br-status.analytics.example/2.0/";
				break;
			case SG:
				localEnvSubdomain = "sg-status.analytics.example/2.0/";
				break;
			default:
				localEnvSubdomain = null;
				break;
		}
		// Same host pattern as the events, but on the status servers.
		url = new StringBuilder().append(protocole).append(localEnvSubdomain)
				.append("app/").toString();

		// Creating Appropriate URL
		if (trackId != null) {
			url += trackId + "/analytics/status";

			DefaultHttpClient httpClient = createHttpClient();

			try {
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				StatusLine status = response.getStatusLine();
				int responseCode = status.getStatusCode();

				if (responseCode == 200) {
					result = EntityUtils.toString(response.getEntity());
				}
				else if(responseCode == 404){
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				new StringBuilder().append("Post Session Exception Error: ")
						.append(e.toString());
			}
		}

		return result;
	}
}
