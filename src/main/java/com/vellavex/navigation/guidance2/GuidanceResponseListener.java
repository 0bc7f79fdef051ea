/*
 * Turns the outcome of one guidance POST into a call on the command's listener and updates the
 * owning requester's shared state. A completed reply takes its code from a non-empty Error header,
 * or else from the HTTP status. Codes 602 and 620 give onError and mark the next request as a
 * first login, other non-200 codes give onError with the body as userData, and 200 fills userData,
 * applies feature headers and calls onRoute. A failed request reports 601 and a cancel reports
 * 305.
 */
package com.vellavex.navigation.guidance2;

import com.vellavex.navigation.http.HttpClient2;
import com.vellavex.navigation.http.RequestListener;
import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.RouteResult;
import com.priretia.routing.model.RouteUpdateResult;

import java.io.UnsupportedEncodingException;

public final class GuidanceResponseListener implements RequestListener {

    /**
     * Shared with every other listener of the same requester, so cookie and firstLogin writes here
     * affect the next request sent.
     */
    final GuidanceHttpRequester owner;

    RouteResult command;

    GuidanceResponseListener(GuidanceHttpRequester owner, RouteResult command) {
        this.owner = owner;
        this.command = command;
    }

    public final void onComplete(HttpClient2 request) {
        Log.info(Log.HTTP_REQUEST, "HTTP-completed: " + command.body);
        final int status = request.getStatus();
        int responseCode = status;
        // Only the first dataLen bytes of the body are used when strings are built below.
        final int dataLen = request.getBodySize();
        byte[] response = request.getBody();

        String error = request.getHeader("Error");
        if (error != null && error.length() != 0) {
            // A non-numeric Error header throws NumberFormatException, which the worker reports as a
            // failure.
            responseCode = Integer.parseInt(error); // take the error code instead of the HTTP status code
        }
        //reset first login
        owner.firstLogin = false;
        if ((responseCode == 602) || (responseCode == 620)) {
            // login not accepted: the next request is sent as first login again
            owner.firstLogin = true;
            String message = null;

            Log.info(Log.LEGACY_ALERT, "Command: " + command.body + " code: " + responseCode + " message: " + message);

            command.listener.onError(responseCode, message);

        } else {

            //OK
            String newcookie = request.getHeader("Set-Cookie");
            if (newcookie != null) {
                // Keeps only the part before the first semicolon: "SID=ab12; Path=/" becomes
                // "SID=ab12", which execute later sends as the Cookie header.
                int pos = newcookie.indexOf(";");
                if (pos != -1) {
                    newcookie = newcookie.substring(0, pos).trim();
                }
                owner.cookie = newcookie;
            }
            if (responseCode != 200) {

                // Decoded with the platform default charset, unlike the UTF-8 used for
                // RouteUpdateResult replies.
                command.userData = new String(response, 0, dataLen);

                String message = null;

                Log.info(Log.LEGACY_ALERT, "Command: " + command.body + " code: " + responseCode + " message: " + message);

                command.listener.onError(responseCode, message);

            } else {
                // (responseCode == 200)
                if (command instanceof RouteUpdateResult) {
                    try {
                        // If UTF-8 is unsupported, the exception is ignored and userData keeps its
                        // earlier value.
                        command.userData = new String(response, 0, dataLen, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    // Other commands get the raw body array, with the valid byte count stored in
                    // state.
                    command.userData = response;
                    command.state = dataLen;
                }

                // Listen for X-vellaVex messages; boolean "feature.*" entries are stored as persistent properties.
                int n = 0;
                String xdecartaMessage = request.getHeader("X-vellaVex-Message-0");
                // Headers are read as X-vellaVex-Message-0, -1, …, stopping at the first index that
                // is missing.
                while (xdecartaMessage != null) {

                    // For example, "feature.maps=true" stores key "feature.maps" with value
                    // "true". A value such as "yes", or an entry without '=', is skipped. Values
                    // are only set in memory until PersistentProperties.store runs.
                    if (xdecartaMessage.startsWith("feature.")) {
                        int index = xdecartaMessage.indexOf("=");
                        if (index != -1) {
                            String key = xdecartaMessage.substring(0, index);
                            String value = xdecartaMessage.substring(index + 1);
                            if ("true".equals(value) || "false".equals(value)) {
                                owner.persistentProperties.setString(key, value);
                            }
                        }
                    }
                    n++;
                    xdecartaMessage = request.getHeader("X-vellaVex-Message-" + n);
                }

                //success
                command.listener.onRoute(command);

            }
        }
    }

    /**
     * Unlike onComplete, failure and cancel leave firstLogin and cookie untouched.
     */
    public final void onFail(HttpClient2 request) {
        Log.info(Log.HTTP_REQUEST, "HTTP-failed[" + request.getStatus() + "]" + command.body);
        String message = "HTTP-response code: " + request.getStatus();
        command.listener.onError(601, message);
    }

    public final void onCancel() {
        Log.info(Log.HTTP_REQUEST, "HTTP-canceled: " + command.body);
        command.listener.onError(305, "");
    }

    public final void onStart() {
        Log.info(Log.HTTP_REQUEST, "HTTP-started[" + Thread.currentThread().getName() + "]: " + command.body);
    }
}
