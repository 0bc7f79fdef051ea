/*
 * Callback interface that receives a MenuDisplayAction through onMenuDisplayAction, called by
 * MenuDisplayBroadcastReceiver.
 */
package com.fenlerix.android.ui.broadcast;

import com.fenlerix.android.ui.intent.MenuDisplayIntent.MenuDisplayAction;

public interface MenuDisplayListener {

    void onMenuDisplayAction(MenuDisplayAction action);
}
