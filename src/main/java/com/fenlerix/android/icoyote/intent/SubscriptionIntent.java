package com.fenlerix.android.icoyote.intent;

import android.content.Intent;

/**
 * Asks the main screen to open the subscription page; the action is the name of the
 * SubscriptionAction.
 */
public class SubscriptionIntent extends Intent {

    public enum SubscriptionAction {
        OPEN,
        OPEN_AND_TERMINATE;

        public String getName() {
            // E.g. OPEN_AND_TERMINATE gives "SubscriptionIntent.OPEN_AND_TERMINATE"; renaming a
            // constant changes the action.
            return "SubscriptionIntent." + name();
        }
    }

    public SubscriptionIntent(final SubscriptionAction action) {
        super(action.getName());
    }
}
