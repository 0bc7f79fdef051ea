// Stand-in for Couchbase Lite 1.x (com.couchbase.lite.auth), which is not served: how a
// replication proves who it is to the sync gateway.
package com.couchbase.lite.auth;

public interface Authenticator {

    /**
     * The value of the HTTP Authorization header sent with each replication request.
     */
    String authorizationHeader();
}
