/*
 * Looks up the device country from its IP address when the carrier reports none.
 * CapptainService.requestCountryLookup starts it only with an empty carrierCountry, a connected
 * network, no ipPlace, at least one client and no task already running. doInBackground makes a
 * blocking HTTP GET and reads countryCode from a JSON reply; onPostExecute stores the place and
 * its hashed key on the service, clears ipCountryTask so a later lookup can start, and passes the
 * place to each client as a pending location.
 */
package com.evriza.capptain.android.service;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.evriza.capptain.Place;
import com.fenlerix.android.app.jump.R;
import com.evriza.capptain.SessionBinder;

import java.util.Iterator;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

final class IpCountryTask extends AsyncTask {

	final CapptainService service;

	IpCountryTask(CapptainService service) {
		this.service = service;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Create HTTP GET request with IP to country service
		Place ipPlace = fetchCountry();

		return ipPlace;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Place ipPlace = (Place) result;
		// A failed lookup stores null here, which lets requestCountryLookup try again on a later
		// network change or first bind.
		service.ipPlace = ipPlace;
		if (ipPlace != null) service.ipCountryCode = Md5Hasher.md5Hex(ipPlace.getKey());
		service.ipCountryTask = null;
		for (Iterator i = service.clients.values().iterator(); i.hasNext();) {
			((SessionBinder) i.next()).setPendingLocation(service.ipPlace, service.ipCountryCode);
		}
	}

	private static Place fetchCountry() {
		HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
		// The URL is read from default preferences under capptain_ip_country_url, falling back to
		// the string resource of the same name.
		HttpGet httpRequest = new HttpGet(PreferenceManager.getDefaultSharedPreferences(AppContext.getContext())
				.getString("capptain_ip_country_url", AppContext.getContext().getString(R.string.capptain_ip_country_url)));

		new StringBuilder("Calling IP to country: ").append(httpRequest.getURI());

		try {
			String body = httpClient.execute(httpRequest, new BasicResponseHandler());
			Object countryCode = new JSONObject(body).opt("countryCode");
			// Only an explicit JSON null returns here; an HTTP error status, bad JSON or an absent
			// key throws and ends in the catch, also giving null.
			if (countryCode == JSONObject.NULL) {
				// No country code available
				return null;
			} else {
				Place ipGeolocation = new Place();
				ipGeolocation.setCountryCode(countryCode.toString());
				return ipGeolocation;
			}
		} catch (Exception e) {
			// Ignore errors
		} finally {
			// Runs on every path, so the one-shot client's connections are released whether the
			// request succeeded or failed.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}
}
