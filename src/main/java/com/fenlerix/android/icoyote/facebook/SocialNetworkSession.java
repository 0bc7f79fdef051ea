/*
 * Per-network session contract used by SocialController: login and logout, login state, the user's
 * name delivered through a callback, and activity handoff.
 */
package com.fenlerix.android.icoyote.facebook;

import android.app.Activity;
import android.content.Intent;

public interface SocialNetworkSession {
    void fetchUserName(UserInfoCallback userInfoCallback);

    boolean isLoggedIn();

    void login(LoginCallback loginCallback);

    void logout();

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void restoreSession(Activity activity);
}
