// Stand-in for the Facebook Android SDK 3.x (sign-in and Graph requests), which is not served:
// there is no Facebook app or server here, so a session is never signed in unless a test hands
// Session.onActivityResult a login result, and Graph requests answer with an error.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Sign-in state lives only in this object, and openForPublish starts no login screen, unlike the
 * SDK. It only marks the session as opening, so the session opens or fails only when a later
 * onActivityResult carries the matching request code.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * The context goes unused, and an application id left unset stays null here. The SDK's
         * session instead reads the id from the app's manifest metadata.
         */
        public Session build() {
            return new Session(applicationId);
        }
    }

    public static class OpenRequest {
        StatusCallback callback;
        SessionLoginBehavior loginBehavior;
        List<String> permissions;
        int requestCode;

        /**
         * The activity is ignored in this stub. The SDK's OpenRequest keeps it so it can start the
         * login from it.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    private static Session activeSession;

    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private StatusCallback callback;
    private int requestCode;
    private String accessToken;
    GraphUser user;

    Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Waits for the login result, which comes back through onActivityResult.
     */
    public void openForPublish(OpenRequest request) {
        callback = request.callback;
        requestCode = request.requestCode;
        setState(SessionState.OPENING, null);
    }

    /**
     * A login result: RESULT_OK with an "access_token" extra opens the session (the user's names in
     * "first_name" and "last_name"); anything else fails the login.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || state != SessionState.OPENING) {
            return false;
        }
        // The SDK reads the result of its own login activity. This stub instead takes the token
        // and the user's names straight from these intent extras.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            accessToken = data.getStringExtra("access_token");
            final String firstName = data.getStringExtra("first_name");
            final String lastName = data.getStringExtra("last_name");
            user = new GraphUser() {
                @Override
                public String getFirstName() {
                    return firstName;
                }

                @Override
                public String getLastName() {
                    return lastName;
                }
            };
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Login failed"));
        }
        return true;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        user = null;
        setState(SessionState.CLOSED, null);
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putString("applicationId", session.applicationId);
        bundle.putString("state", session.state.name());
        bundle.putString("accessToken", session.accessToken);
        bundle.putInt("requestCode", session.requestCode);
        if (session.user != null) {
            bundle.putString("firstName", session.user.getFirstName());
            bundle.putString("lastName", session.user.getLastName());
        }
    }

    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
        Session session = new Session(bundle.getString("applicationId"));
        session.state = SessionState.valueOf(bundle.getString("state"));
        session.accessToken = bundle.getString("accessToken");
        session.requestCode = bundle.getInt("requestCode");
        session.callback = callback;
        if (session.accessToken != null) {
            final String firstName = bundle.getString("firstName");
            final String lastName = bundle.getString("lastName");
            session.user = new GraphUser() {
                @Override
                public String getFirstName() {
                    return firstName;
                }

                @Override
                public String getLastName() {
                    return lastName;
                }
            };
        }
        activeSession = session;
        return session;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }
}
