// Stand-in for the Facebook Android SDK 3.x (sign-in and Graph requests), which is not served:
// there is no Facebook app or server here, so a session is never signed in unless a test hands
// Session.onActivityResult a login result, and Graph requests answer with an error.
package com.facebook;

import com.facebook.model.GraphUser;

/**
 * Answer of a Graph request: a user, or an error message.
 */
public class Response {

    private final GraphUser user;
    private final String error;

    Response(GraphUser user, String error) {
        this.user = user;
        this.error = error;
    }

    public GraphUser getUser() {
        return user;
    }

    /**
     * A plain message in this stub; the SDK gives a FacebookRequestError here.
     */
    public String getError() {
        return error;
    }
}
