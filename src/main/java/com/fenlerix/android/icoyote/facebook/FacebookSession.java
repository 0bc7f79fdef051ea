/*
 * Facebook implementation of a social network session, built on the SDK's Session class. login
 * opens a publish session and maps state changes to the caller's LoginCallback, and the first
 * successful login posts an authorization message to the user's feed. The "facebook.prefs" store
 * keeps the first-login flag and the last fetched user name, and the name is also cached in
 * memory. onActivityResult must be forwarded so the SDK can finish the login started here.
 */
package com.fenlerix.android.icoyote.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fenlerix.android.app.jump.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public final class FacebookSession implements SocialNetworkSession {
    /**
     * The only permission requested, asked for through openForPublish.
     */
    private static final List<String> publishPermissions = Arrays.asList(new String[]{"publish_actions"});
    /**
     * Replaced by restoreSession when the hosting activity changes.
     */
    Activity activity;
    /**
     * Set by login and reused by restoreSession; null until login has run.
     */
    private Session.StatusCallback statusCallback;
    private boolean pending = false;
    /**
     * Cached "First Last" name; once set, fetchUserName answers without a network request.
     */
    String userName;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously.
     */
    static synchronized void saveUserName(Context context, String userName) {
        SharedPreferences.Editor edit = context.getSharedPreferences("facebook.prefs", 0).edit();
        edit.putString("facebook_name", userName);
        edit.commit();
    }

    public FacebookSession(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void login(final LoginCallback loginCallback) {
        // Read once per login call and defaults to true when never written; the callback below
        // keeps this snapshot.
        final boolean firstLogin = this.activity.getApplicationContext().getSharedPreferences("facebook.prefs", 0).getBoolean("facebook.first_login", true);
        this.statusCallback = new Session.StatusCallback() {
            @Override
            public final void call(Session session, SessionState sessionState, Exception exc) {
                // OPENED posts on a first login and then reports success. CLOSED_LOGIN_FAILED
                // reports failure, and CLOSED blanks the stored name. OPENED_TOKEN_UPDATED may
                // post but never reports to loginCallback.
                switch (sessionState) {
                    case OPENED:
                        if (firstLogin) {
                            postMessage();
                        }
                        loginCallback.onLoginSucceeded();
                        return;
                    case CLOSED_LOGIN_FAILED:
                        loginCallback.onLoginFailed("Login failed");
                        return;
                    case CLOSED:
                        FacebookSession.saveUserName(activity.getApplicationContext(), "");
                        return;
                    case OPENED_TOKEN_UPDATED:
                        if (firstLogin) {
                            postMessage();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        // Only a missing or closed session starts a new login. Otherwise the new status callback
        // is stored, but nothing here calls loginCallback.
        if (Session.getActiveSession() == null || Session.getActiveSession().isClosed()) {
            Session build = new Session.Builder(this.activity).setApplicationId(FacebookAppIdProvider.getAppId(this.activity.getApplicationContext())).build();
            Session.setActiveSession(build);
            Session.OpenRequest callback = new Session.OpenRequest(this.activity).setCallback(this.statusCallback);
            // SUPPRESS_SSO makes the SDK skip single sign-on through an installed Facebook app.
            callback.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            callback.setPermissions(publishPermissions);
            callback.setRequestCode(6);
            build.openForPublish(callback);
        }
    }

    @Override
    public final void logout() {
        // Resetting first_login means the next successful login posts the message again.
        this.activity.getApplicationContext().getSharedPreferences("facebook.prefs", 0).edit().putBoolean("facebook.first_login", true).commit();
        Session.getActiveSession().closeAndClearTokenInformation();
    }

    public final void postMessage() {
        // The flag is cleared before posting, so a missing session or a failed post still counts
        // as the first login done.
        this.activity.getApplicationContext().getSharedPreferences("facebook.prefs", 0).edit().putBoolean("facebook.first_login", false).commit();
        Bundle bundle = new Bundle();
        bundle.putString("message", this.activity.getResources().getString(R.string.sn_authorization_message));
        Session activeSession = Session.getActiveSession();
        if (activeSession != null) {
            Request.Callback requestCallback = new Request.Callback() {
                @Override
                public final void onCompleted(Response response) {
                }
            };
            bundle.putString("picture", this.activity.getResources().getString(R.string.facebook_icoyote_icon_link));
            bundle.putString("link", this.activity.getResources().getString(R.string.google_playstore_link));
            // Posted asynchronously to the user's feed; the empty callback ignores the response.
            Request request = new Request(activeSession, "me/feed", bundle, HttpMethod.POST, requestCallback);
            new RequestAsyncTask(request).execute(new Void[0]);
        }
    }

    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public final boolean isLoggedIn() {
        return Session.getActiveSession().isOpened();
    }

    @Override
    public final void fetchUserName(final UserInfoCallback userInfoCallback) {
        // A cached name is delivered synchronously on the caller's thread.
        if (this.userName != null) {
            Bundle bundle = new Bundle();
            bundle.putString("name", this.userName);
            userInfoCallback.onUserInfo(bundle);
            return;
        }
        Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {
            @Override
            public final void onCompleted(GraphUser graphUser, Response response) {
                if (userInfoCallback != null) {
                    Bundle bundle = new Bundle();
                    if (graphUser != null) {
                        // Only a returned user updates the cache and the stored name; otherwise
                        // the callback gets an empty bundle.
                        FacebookSession.this.userName = graphUser.getFirstName() + " " + graphUser.getLastName();
                        FacebookSession.saveUserName(activity.getApplicationContext(), FacebookSession.this.userName);
                        bundle.putString("name", FacebookSession.this.userName);
                    }
                    userInfoCallback.onUserInfo(bundle);
                }
            }
        });
    }

    @Override
    public final void restoreSession(Activity newActivity) {
        // Saves the active session's state, switches to the new activity and restores the session
        // with the stored status callback. With no active session, the old activity is kept.
        Session activeSession = Session.getActiveSession();
        if (activeSession != null) {
            Bundle bundle = new Bundle();
            Session.saveSession(activeSession, bundle);
            this.activity = newActivity;
            Session.restoreSession(this.activity, null, this.statusCallback, bundle);
        }
    }
}
