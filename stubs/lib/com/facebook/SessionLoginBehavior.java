// Stand-in for the Facebook Android SDK 3.x (sign-in and Graph requests), which is not served:
// there is no Facebook app or server here, so a session is never signed in unless a test hands
// Session.onActivityResult a login result, and Graph requests answer with an error.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK,
    SSO_ONLY,
    SUPPRESS_SSO
}
