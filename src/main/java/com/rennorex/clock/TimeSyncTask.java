/*
 * Polls a configured HTTP server on a background thread until it can read the server's clock, then
 * hands that time to Clock.setServerTime. TimeSyncStarter supplies the thread. Each attempt builds
 * a fresh client, reads the URL again and parses the response's Date header. Any failure leads to
 * another attempt.
 */
package com.rennorex.clock;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.lordevia.time.Clock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sets the clock's server time from the Date header of an HTTP HEAD response from the time server
 * that the time_server_url setting names (a preference of that name overrides the string resource).
 */
final class TimeSyncTask implements Runnable {
	
	// Retries every second until the server's Date header has been read.
	public final void run() {
		boolean done = false;
		
		while(!done) {
	        // Each attempt gets its own client with 5000 ms limits on connecting and on waiting
	        // for data, so a stalled connect or read fails and falls through to the retry.
	        final HttpParams basicParams   = new BasicHttpParams();
	        final int timeoutConnection = 5000;
	        HttpConnectionParams.setConnectionTimeout(basicParams, timeoutConnection);
	        final int timeoutSocket = 5000;
	        HttpConnectionParams.setSoTimeout(basicParams, timeoutSocket);

	        final DefaultHttpClient lclient  = new DefaultHttpClient(basicParams);

	        final Context context = ICoyoteNewApplication.getInstance();
	        // The URL is read again on every attempt, so a changed setting takes effect at the
	        // next retry.
	        final HttpHead httpHead = new HttpHead(PreferenceManager.getDefaultSharedPreferences(context).getString("time_server_url", context.getString(R.string.time_server_url)));
	        httpHead.setHeader("Content-Type", "application/octet-stream");
	        httpHead.setHeader("connection", "close");

	        try {
	            final HttpResponse response = lclient.execute(httpHead);
	            // Only the first Date header is used. A response without one throws
	            // ArrayIndexOutOfBoundsException, which the catch below turns into a retry.
	            final String dateFromServer = response.getHeaders("Date")[0].getValue();
	            // With the US locale, the pattern parses the English day and month names that HTTP
	            // Date headers use, whatever the device locale.
	            final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	            final Date timeServerDate = sdf.parse(dateFromServer);

                // getTime gives milliseconds since the epoch in UTC, whatever zone the formatter
                // was set to.
                Clock.setServerTime(timeServerDate.getTime());

                done = true;
            } catch (Exception e) {
            }

            // The pause also runs after a success, so the thread ends about a second after setting
            // the clock. An interrupt is swallowed and does not end the loop.
            try {
                Thread.sleep(1000);
            }catch (final InterruptedException exce) {
            }
        }
    }
}
