/*
 * Background thread that owns one login session per social network and tracks in app preferences
 * which networks are enabled. The constructor publishes itself as the static instance that callers
 * reach through getInstance. When the thread's looper is ready, networks whose enabled flag is set
 * are reconnected with no callback. connect creates a session on first use and writes the flag
 * from the login result. disconnect logs out and drops the session without touching the flag,
 * which saveEnabledFlag clears.
 */
package com.fenlerix.android.icoyote.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import eu.rennorex.android.thread.WatchdogThread;

import java.util.HashMap;

public final class SocialController extends WatchdogThread {
    /**
     * Holds the most recently constructed controller; null until one is built.
     */
    private static SocialController instance;
    private Handler handler;
    /**
     * At most one session per network, present from its first connect until disconnect.
     */
    private HashMap<SocialNetworkType, SocialNetworkSession> handlers = new HashMap<>();
    private Activity activity;

    public enum SocialNetworkType {
        FACEBOOK,
        TWITTER
    }

    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();
        this.handler = new Handler(getLooper());
        // Reconnection is skipped when no activity was given.
        if (this.activity != null) {
            if (ICoyoteNewApplication.getInstance().getPreferences().getBoolean("facebook_enabled")) {
                connect(SocialNetworkType.FACEBOOK, null);
            }
            if (ICoyoteNewApplication.getInstance().getPreferences().getBoolean("twitter_enabled")) {
                connect(SocialNetworkType.TWITTER, null);
            }
        }
    }

    public static SocialController getInstance() {
        return instance;
    }

    public SocialController(Activity activity) {
        super("SocialController");
        instance = this;
        this.activity = activity;
    }

    /**
     * Forwards each activity result to every session, with no request code filtering here.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (SocialNetworkSession session : this.handlers.values()) {
            session.onActivityResult(this.activity, requestCode, resultCode, intent);
        }
    }

    public final void connect(final SocialNetworkType socialNetworkType, final LoginCallback loginCallback) {
        // A session is created only on the first connect; later calls reuse it, so login runs
        // again on the same session.
        if (!this.handlers.containsKey(socialNetworkType)) {
            switch (socialNetworkType) {
                case FACEBOOK:
                    this.handlers.put(SocialNetworkType.FACEBOOK, new FacebookSession(this.activity));
                    break;
                case TWITTER:
                    throw new UnsupportedOperationException("TWITTER NOT YET IMPLEMENTED");
            }
        }
        this.handlers.get(socialNetworkType).login(new LoginCallback() {
            @Override
            public final void onLoginSucceeded() {
                // The enabled flag follows the latest login result, so a reconnect at thread start
                // happens only after a success.
                switch (socialNetworkType) {
                    case FACEBOOK:
                        ICoyoteNewApplication.getInstance().getPreferences().setBoolean("facebook_enabled", true);
                        break;
                    case TWITTER:
                        ICoyoteNewApplication.getInstance().getPreferences().setBoolean("twitter_enabled", true);
                        break;
                }
                if (loginCallback != null) {
                    loginCallback.onLoginSucceeded();
                }
            }

            @Override
            public final void onLoginFailed(String message) {
                switch (socialNetworkType) {
                    case FACEBOOK:
                        ICoyoteNewApplication.getInstance().getPreferences().setBoolean("facebook_enabled", false);
                        break;
                    case TWITTER:
                        ICoyoteNewApplication.getInstance().getPreferences().setBoolean("twitter_enabled", false);
                        break;
                }
                if (loginCallback != null) {
                    loginCallback.onLoginFailed(message);
                }
            }
        });
    }

    /**
     * Unknown types are ignored. The session is logged out before it is removed, so isConnected
     * reports false afterwards.
     */
    public final void disconnect(SocialNetworkType socialNetworkType) {
        if (this.handlers.containsKey(socialNetworkType)) {
            this.handlers.get(socialNetworkType).logout();
            this.handlers.remove(socialNetworkType);
        }
    }

    public final boolean isConnected(SocialNetworkType socialNetworkType) {
        if (this.handlers.containsKey(socialNetworkType)) {
            return this.handlers.get(socialNetworkType).isLoggedIn();
        }
        return false;
    }

    public final void fetchUserInfo(SocialNetworkType socialNetworkType, final UserInfoCallback userInfoCallback) {
        if (this.handlers.containsKey(socialNetworkType)) {
            this.handlers.get(socialNetworkType).fetchUserName(userInfoCallback);
        }
    }

    /**
     * Writes false for the given network whatever its current state; only a successful connect
     * sets the flag back to true.
     */
    public static void saveEnabledFlag(SocialNetworkType socialNetworkType) {
        switch (socialNetworkType) {
            case FACEBOOK:
                ICoyoteNewApplication.getInstance().getPreferences().setBoolean("facebook_enabled", false);
                return;
            case TWITTER:
                ICoyoteNewApplication.getInstance().getPreferences().setBoolean("twitter_enabled", false);
                return;
            default:
                return;
        }
    }

    /**
     * Each existing session re-binds its SDK session to the new activity; sessions created later
     * get it from the activity field.
     */
    public final void setActivity(Activity newActivity) {
        this.activity = newActivity;
        for (SocialNetworkSession session : this.handlers.values()) {
            session.restoreSession(newActivity);
        }
    }
}
