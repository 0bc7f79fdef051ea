/*
 * Unpacks user-information broadcasts with the action "UserInfoIntent" into calls on a
 * UserInfoListener2. Each field is optional: onReceive checks for its key with hasExtra and calls
 * the matching listener method only when the key is present. One intent can therefore carry any
 * mix of reliability, identifier, subscription end and first-start values. The listener is held
 * weakly, and once it has been collected, the broadcast is ignored.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.UserInfoIntent;

import java.lang.ref.WeakReference;
import java.util.Date;

public class UserInfoBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<UserInfoListener2> listenerRef;

    public static IntentFilter createFilter() {
        return new IntentFilter("UserInfoIntent");
    }

    public UserInfoBroadcastReceiver(ThreadCallback mode, UserInfoListener2 listener) {
        super(mode);
        listenerRef = new WeakReference<UserInfoListener2>(listener);
    }

    public UserInfoBroadcastReceiver(UserInfoListener2 listener) {
        this(ThreadCallback.MAIN_THREAD, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final UserInfoListener2 listener = listenerRef.get();
        UserInfoIntent userInfoIntent = (UserInfoIntent) intent;

        if (listener == null) {
            return;
        }

        // The callbacks run in a fixed order: reliability, then the coyoteID string, then
        // subscription end, then firstStart.
        if (userInfoIntent.hasExtra("reliability")) {
            listener.setReliability(userInfoIntent.getIntExtra("reliability", -1));
        }

        if (userInfoIntent.hasExtra("coyoteID")) {
            listener.onStringReceived(userInfoIntent.getStringExtra("coyoteID"));
        }

        if (userInfoIntent.hasExtra("authorization")) {
            userInfoIntent.getBooleanExtra("authorization", true);
        }

        // When both creditEndDate and subscriptionStatus are present, this branch wins, so
        // subscriptionEnd is not forwarded even if it is also present.
        if (userInfoIntent.hasExtra("creditEndDate") && userInfoIntent.hasExtra("subscriptionStatus")
                && userInfoIntent.hasExtra("subscriptionStatus") && userInfoIntent.hasExtra("creditEndDate")) {
            userInfoIntent.getStringExtra("creditEndDate");
            userInfoIntent.getBooleanExtra("subscriptionStatus" ,false);
        } else if (userInfoIntent.hasExtra("subscriptionEnd")) {
            // This extra must hold a Date, because any other serializable type throws
            // ClassCastException at this cast.
            listener.setSubscriptionEnd((Date) userInfoIntent.getSerializableExtra("subscriptionEnd"));
        }

        if (userInfoIntent.hasExtra("firstStart")) {
            listener.setFirstStart(userInfoIntent.getBooleanExtra("firstStart", true));
        }
    }
}
