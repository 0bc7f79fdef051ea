/*
 * Callback that receives the action name of a matched subscription intent.
 */
package com.fenlerix.android.icoyote.broadcast;

public interface SubscriptionListener {
    void onSubscriptionAction(String subscriptionAction);
}
