/*
 * Sends one HTTP POST with a UTF-8 JSON body and wraps the outcome in a JSONResponse. A 2xx status
 * gives CODE_SUCCESS with the answer body. Any other status gives CODE_SERVER_ERROR with that code
 * and no body. An IOException gives CODE_CONNECTION_ERROR with server code -1. The finally block
 * disconnects the connection whether the method returns or throws.
 */
package com.fenlerix.transport.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to a web service and returns its answer.
 */
public final class SimpleUriPoster {

    public static final class JSONResponse {

        public enum StatusCode {
            CODE_SUCCESS,
            CODE_SERVER_ERROR,
            CODE_CONNECTION_ERROR
        }

        public final StatusCode statusCode;
        public final int serverCode;
        public final String body;

        JSONResponse(StatusCode statusCode, int serverCode, String body) {
            this.statusCode = statusCode;
            this.serverCode = serverCode;
            this.body = body;
        }
    }

    private SimpleUriPoster() {
    }

    /**
     * The signature, when given, goes in the "Signature" header.
     */
    public static JSONResponse post(String url, String body, String signature) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 15 seconds; a timeout is an IOException, so it
            // ends as CODE_CONNECTION_ERROR.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (signature != null) {
                connection.setRequestProperty("Signature", signature);
            }
            // Writing the body sends the request; getResponseCode below then waits for the
            // server's status.
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // For example, 204 counts as success, while 199 and 300 do not; for an error status no
            // stream is read, so body stays null.
            if (code < 200 || code >= 300) {
                return new JSONResponse(JSONResponse.StatusCode.CODE_SERVER_ERROR, code, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads 4 KB chunks until end of stream and decodes the whole answer as UTF-8 only
            // once it is complete, so a multibyte character split between chunks still decodes
            // correctly.
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return new JSONResponse(JSONResponse.StatusCode.CODE_SUCCESS, code, answer.toString("UTF-8"));
        } catch (IOException e) {
            // Server code -1 is used here even when the failure happened after a status was read,
            // for example while reading the answer.
            return new JSONResponse(JSONResponse.StatusCode.CODE_CONNECTION_ERROR, -1, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
