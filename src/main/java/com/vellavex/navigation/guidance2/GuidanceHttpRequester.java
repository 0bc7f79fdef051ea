/*
 * Sends one guidance command per call as an HTTP POST to the configured guidance URL plus
 * "/action", through the request manager held by GuidanceRequestManager. The trimmed command body,
 * with a newline appended, becomes the request body, and a new GuidanceResponseListener handles
 * the reply. The cookie and firstLogin fields are state shared with that listener: it sets
 * firstLogin false after each completed reply and back to true on codes 602 or 620, and it stores
 * any Set-Cookie value, which the next execute sends back.
 */
package com.vellavex.navigation.guidance2;

import com.vellavex.config.Config;
import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.http.PostRequest;
import com.vellavex.navigation.login.Credentials;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.vellavex.navigation.platform.DeviceInfo;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.RouteResult;

public final class GuidanceHttpRequester {

    /**
     * if true, this is the first request after the login with
     * the specified token. 
     */
    public boolean firstLogin = true;

    /**
     * the cookie returned by the Server on a normal, not erroneous, navigation request
     */
    String cookie = null;

    /**
     * Reached by the listener through its owner reference, which stores boolean feature flags from
     * reply headers here.
     */
    PersistentProperties persistentProperties;

    private GuidanceRequestManager requestManagerHolder;

    private PlatformConfig config;

    /**
     * Read once from config and passed to credentials.createToken with each body, so every token
     * from this instance uses the same value.
     */
    public final String tribe;

    public GuidanceHttpRequester(PersistentProperties persistentProperties, GuidanceRequestManager requestManagerHolder) {
        this.persistentProperties = persistentProperties;
        this.requestManagerHolder = requestManagerHolder;
        config = Platform.getApi(PlatformConfig.class);
        tribe = config.getString(Config.TRIBE);
    }

    public final void execute(Credentials credentials, RouteResult command) {
        Log.info(Log.HTTP_REQUEST, "ASYNC-HTTP-REQUEST: " + command.body);

        if (command.listener == null) {
            throw new NullPointerException("executeAsync without command.listener");
        }
        // Trimming happens before the token is made, so the token and the sent body cover the same
        // text.
        final String data = command.body.trim();
        String authenticationString = credentials.createToken(tribe, data);

        HeaderList headerList = new HeaderList(this);
        if (cookie != null) {
            headerList.add("Cookie", cookie);
        }
        headerList.add("Authorization", "Basic " + authenticationString);
        headerList.add("Midlet-Version", BuildConstants.versionName);
        headerList.add("Midlet-Platform", BuildConstants.platform);
        headerList.add("Midlet-Phone-Code", "dummyPhoneCode");
        headerList.add("Midlet-Country", BuildConstants.country);
        headerList.add("Midlet-Language", BuildConstants.locale);
        headerList.add("Midlet-Language-Pack", BuildConstants.language);
        headerList.add("Midlet-Design", "northwind");
        headerList.add("Midlet-Partner", "northwind");
        headerList.add("Microedition-Platform", Platform.getApi(DeviceInfo.class).getDescription());
        headerList.add("Midlet-encoding", "UTF-8");

        if (firstLogin) {
            headerList.add("First-Login", "true");
        }
        headerList.add("Content-Type", "text/plain; charset=" + System.getProperty("microedition.encoding"));
        // getBytes without a charset uses the platform default encoding.
        byte[] dataBytes = (data + "\n").getBytes();
        GuidanceResponseListener responseListener = new GuidanceResponseListener(this, command);
        PostRequest post = new PostRequest(responseListener, config.getString(Config.GUIDANCE_URL) + "/action", dataBytes, headerList.headers);
        // getRequestManager returns null before GuidanceRequestManager starts up and after it
        // shuts down, so execute only works between the two.
        requestManagerHolder.getRequestManager().submit(post);
    }

}
