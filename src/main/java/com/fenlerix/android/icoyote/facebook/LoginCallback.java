/*
 * Receives the outcome of a login; a failure carries a message.
 */
package com.fenlerix.android.icoyote.facebook;

public interface LoginCallback {
    void onLoginFailed(String message);

    void onLoginSucceeded();
}
