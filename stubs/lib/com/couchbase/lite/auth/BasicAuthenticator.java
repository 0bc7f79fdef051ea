// Stand-in for Couchbase Lite 1.x (com.couchbase.lite.auth), which is not served: HTTP basic
// authentication with a user name and password.
package com.couchbase.lite.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BasicAuthenticator implements Authenticator {

    private final String username;
    private final String password;

    public BasicAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String authorizationHeader() {
        return "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
}
