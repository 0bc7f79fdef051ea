/*
 * Callback interface that receives identifier, subscription end, first-start and reliability
 * updates from UserInfoBroadcastReceiver.
 */
package com.fenlerix.android.ui.broadcast;

import java.util.Date;

public interface UserInfoListener2 {

    void onStringReceived(String uniqueID);

    void setSubscriptionEnd(Date date);

    void setFirstStart(boolean firstStart);

    void setReliability(int reliability);
}
