/*
 * Publishes a network status model under the action "ConnectionStatusIntent", not the class name,
 * so receivers must filter on that string.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.library.common.model.NetworkStatusModel;

public class NetworkStatusIntent extends Intent {

    public NetworkStatusIntent(NetworkStatusModel connectionStatusModel) {
        super("ConnectionStatusIntent");
        putExtra("connectionStatus", connectionStatusModel);
    }// end constructor

}// end class
