/*
 * Delivers one event to the servers as an HTTPS GET and reports the outcome to a callback. run
 * builds each URL from the server, "trackAppEvent/1.0/", the event data and a send time. It stops
 * at the first server whose response body confirms the event, then passes the event and the result
 * code to onRequestFinished. A non-200 response or an exception moves on to the next server
 * without changing the result, so a 100 from an earlier server still stands.
 */
package com.melnovio.tracking.core.dispatch;

import com.melnovio.tracking.core.TrackingConfig;
import com.melnovio.tracking.core.storage.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class EventRequest implements Runnable {
    private String eventData;
    private EventRequestCallback listener;
    private PreferenceStore store;

    public EventRequest(String eventData, EventRequestCallback listener, PreferenceStore store) {
        this.eventData = eventData;
        this.listener = listener;
        this.store = store;
    }

    // Tries each server in turn; the result passed on is 0 when delivered,
    // 100 when the server did not confirm, and 200 when no server answered usably.
    @Override
    public final void run() {
        try {
            PreferenceStore.logEventMarker(this.eventData);
            // The result stays 200 unless some server answers with status 200 and a non-empty
            // body.
            int result = 200;
            for (String server : TrackingConfig.serverUrls) {
                HttpsURLConnection connection = null;
                BufferedInputStream stream = null;
                try {
                    StringBuilder sb = new StringBuilder(server);
                    sb.append("trackAppEvent/1.0/").append(this.eventData);
                    // Milliseconds times 1,000,000 give a nanosecond count with millisecond
                    // resolution; 1,500 ms becomes 1,500,000,000.
                    sb.append("&sendTime=").append(System.currentTimeMillis() * 1000000L);
                    String url = sb.toString();
                    boolean debugMode = TrackingConfig.debugMode;
                    connection = (HttpsURLConnection) new URL(url).openConnection();
                    // Each attempt waits at most 5 s to connect and 5 s for each read.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode != 200) {
                        String.format("got error code %d", Integer.valueOf(responseCode));
                        connection.disconnect();
                        continue;
                    }
                    stream = new BufferedInputStream(connection.getInputStream(), 2048);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    int count;
                    // Read until end of stream so a body arriving in slow pieces is complete.
                    while ((count = stream.read(buffer)) != -1) {
                        body.write(buffer, 0, count);
                    }
                    // A status 200 response with an empty body leaves the result unchanged and
                    // moves on to the next server.
                    if (body.size() != 0) {
                        String received = body.toString("UTF-8");
                        new StringBuilder("TMConnection received data: ").append(received);
                        String response = received;
                        int status = 100;
                        // Success needs both markers somewhere in the body; any other non-empty
                        // body sets the result to 100 and the next server is tried.
                        if (response != null && response.contains("siteLoadedSuccessfully")
                                && response.contains("value=\"1\"")) {
                            status = 0;
                        }
                        if (status == 0) {
                            result = 0;
                            break;
                        }
                        if (status == 1000) {
                            result = 1000;
                            break;
                        }
                        result = 100;
                        continue;
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        new StringBuilder("Requesting Event threw Exception: ").append(e.getMessage());
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // The callback runs on the thread that runs this Runnable; for EventDispatcher that is
            // its handler thread.
            this.listener.onRequestFinished(this, this.eventData, result);
            return;
        } catch (Throwable th) {
        }
    }
}
