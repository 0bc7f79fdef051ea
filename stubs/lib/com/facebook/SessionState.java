// Stand-in for the Facebook Android SDK 3.x (sign-in and Graph requests), which is not served:
// there is no Facebook app or server here, so a session is never signed in unless a test hands
// Session.onActivityResult a login result, and Graph requests answer with an error.
package com.facebook;

/**
 * Unlike the SDK's SessionState, this has no CREATED_TOKEN_LOADED state.
 */
public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
