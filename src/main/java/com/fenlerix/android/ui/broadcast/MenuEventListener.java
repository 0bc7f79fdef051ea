package com.fenlerix.android.ui.broadcast;

import com.fenlerix.android.ui.intent.MenuEventIntent;

/**
 * The class name may be null when the sender omitted it.
 */
public interface MenuEventListener {

    /**
     * Called when a menu event is received
     * @param className class name of the fragment which triggered the event
     * @param menuEventIntent Menu intent
     */
    void onMenuEvent(String className, MenuEventIntent menuEventIntent);
}
