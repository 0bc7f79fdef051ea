/*
 * Builds the display fragment for each message and decides when messages may be shown.
 * createDisplay picks SystemMessageDisplay when the message's class is exactly SystemMessage and
 * ServerMessageDisplay otherwise, then hands the message to the fragment through a Bundle under
 * the key "message". canShowMessages adds two local flags to the base check; the constructor sets
 * both to false.
 */
package com.fenlerix.android.n3.view.message;

import android.os.Bundle;

import com.fenlerix.android.ui.message.MessageDisplay;
import com.fenlerix.android.ui.pages.CoyoteMessageViewer;
import com.fenlerix.app.message.Message;
import com.fenlerix.app.message.SystemMessage;

public class N3MessageViewer extends CoyoteMessageViewer {
    private boolean displayLocked;
    private MessageMarker messageMarker;
    private boolean overlayShown;

    public N3MessageViewer() {
        this.displayLocked = false;
        this.overlayShown = false;
        this.messageMarker = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getApplicationContext();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected final MessageDisplay createDisplay(Message message) {
        MessageDisplay display;
        // The class comparison is exact, so a subclass of SystemMessage falls through to
        // ServerMessageDisplay.
        if (message.getClass().equals(SystemMessage.class)) {
            display = new SystemMessageDisplay();
        } else {
            display = new ServerMessageDisplay();
        }
        Bundle arguments = new Bundle();
        // putSerializable compiles only because Message is Serializable.
        arguments.putSerializable("message", message);
        display.setArguments(arguments);
        return display;
    }

    @Override
    protected final boolean canShowMessages() {
        // Messages appear only when the base viewer allows it and neither the overlay flag nor the
        // lock flag is set.
        return super.canShowMessages() && !this.overlayShown && !this.displayLocked;
    }

    @Override
    protected final void onShow() {
    }

    @Override
    protected final void onHideViewer() {
    }
}
