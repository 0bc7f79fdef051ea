/*
 * Acknowledges a server message by putting its id in the "ack" extra under a fixed action.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public final class CoyoteServerMessageBoxAckIntent extends Intent {

    public CoyoteServerMessageBoxAckIntent(final int serverMessageId) {
        super("CoyoteServerMessageBoxAckIntent");
        putExtra("ack", serverMessageId);
    }
}
