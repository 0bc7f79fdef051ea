/*
 * Single callback signalling a new server message, with no data passed.
 */
package com.fenlerix.library.common.listener.servermessage;

public interface ServerMessageListener {
    void on_servermessage_new();
}
