/*
 * Builds an intent with action "UserInfoIntent". setSubscriptionStatus adds the boolean
 * "subscriptionStatus" extra and replaces it on repeat calls.
 */
package com.fenlerix.android.ui.intent;

import android.content.Intent;

public class UserInfoIntent extends Intent {
    public UserInfoIntent() {
        super("UserInfoIntent");

    }

    public final void setSubscriptionStatus(boolean subscriptionStatus) {
        putExtra("subscriptionStatus", subscriptionStatus);
    }
}
