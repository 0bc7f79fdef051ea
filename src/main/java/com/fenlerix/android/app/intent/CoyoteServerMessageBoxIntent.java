/*
 * Announces a server message event: the message goes in the "message" extra and the event type in
 * "messageEventTypeKey", both under one fixed action.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

import com.fenlerix.app.message.ServerMessage;

public final class CoyoteServerMessageBoxIntent extends Intent {

    /**
     * NEW is the only event type, so every intent built here carries NEW.
     */
    public enum EventType {
        NEW;
    }

    public CoyoteServerMessageBoxIntent(final ServerMessage serverMessage, final EventType eventType) {
        super("CoyoteServerMessageBoxIntent");

        putExtra("message", serverMessage);
        putExtra("messageEventTypeKey", eventType);
    }

}
