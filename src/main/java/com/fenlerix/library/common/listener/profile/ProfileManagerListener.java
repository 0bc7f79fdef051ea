/*
 * Single callback receiving a Couchbase Lite Authenticator when the credentials are updated.
 */
package com.fenlerix.library.common.listener.profile;

import com.couchbase.lite.auth.Authenticator;

public interface ProfileManagerListener {
    void onCredentialsUpdated(Authenticator authenticator);
}
