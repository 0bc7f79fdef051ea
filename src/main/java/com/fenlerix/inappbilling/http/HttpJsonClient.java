package com.fenlerix.inappbilling.http;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpJsonClient {

    /**
     * Parses a JSON formatted error details and create its bundle version.
     * <br/>
     * An error JSON details should hold the keys "error_desc", "error_code" and "request".
     * @param json a JSON formated string
     * @return a bundle
     */
    private static Bundle parseErrorBundle(String json) {
        final Bundle bundle = new Bundle();
        try {
            // A body that is not a JSON object makes the constructor throw, so the empty bundle is
            // returned as is.
            final JSONObject jsonMessage = new JSONObject(json);
            // The three reads are in order; if one key is missing, the keys after it are not set,
            // but the ones before it stay in the bundle.
            bundle.putString("error_desc", jsonMessage.getString("error_desc"));
            bundle.putInt("error_code", jsonMessage.getInt("error_code"));
            bundle.putString("request", jsonMessage.getString("request"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Posts a bundle to the specified URL.
     * @param url the target URL
     * @param content the content to be sent
     * @return the response received
     */
    public static Bundle postJson(String url, Bundle content) throws IOException, JSONException {
        final HttpClient httpClient;
        final StringEntity stringEntity;
        final HttpPost httpPost;
        final JSONObject jsonContent;

        jsonContent = new JSONObject();
        for (String key: content.keySet()) {
            // Each bundle entry is copied under its own key, so the JSON keys match the bundle
            // keys.
            jsonContent.put(key, content.get(key));
        }
        httpClient = new DefaultHttpClient();
        httpPost = new HttpPost(url);
        stringEntity = new StringEntity(jsonContent.toString());
        httpPost.addHeader("content-type", "application/json");
        httpPost.setEntity(stringEntity);
        final InputStream inputStream = httpClient.execute(httpPost).getEntity().getContent();
        final Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        // The "\A" delimiter makes the whole body a single token; an empty body gives "" and so an
        // empty bundle.
        final Bundle response = parseErrorBundle(scanner.hasNext() ? scanner.next() : "");
        // If execute or reading the body throws, this shutdown is skipped.
        httpClient.getConnectionManager().shutdown();
        return response;
    }
}
