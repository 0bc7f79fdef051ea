package com.fenlerix.android.app.broadcast;

import com.fenlerix.app.message.ServerMessage;

/**
 * Callback that receives one ServerMessage at a time.
 */
public interface ServerMessageListener2 {
    /**
     * The method to be overrided to receive ServerMessage
     * @param message a ServerMessage
     */
    void onServerMessage(ServerMessage message);
}
