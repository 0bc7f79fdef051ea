/*
 * Keeps at most one server message pending between the engine and the UI. When the engine reports
 * a new message, a model is created, handed to the engine's handleServerMessage and sent to the UI
 * as a NEW box intent. When the acknowledgement receiver fires, onTriggered clears the pending
 * model and asks the engine to remove it. A flag guards register and unregister so repeated calls
 * change nothing, and CoyoteServiceBase calls them at setup and teardown.
 */
package com.fenlerix.android.service;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.CoyoteServerMessageBoxAckBroadcastReceiver;
import com.fenlerix.android.app.broadcast.EventListener;
import com.fenlerix.android.app.intent.CoyoteServerMessageBoxIntent;
import com.fenlerix.app.message.ServerMessage;
import com.fenlerix.library.common.listener.servermessage.ServerMessageListener;
import com.fenlerix.library.common.model.servermessage.ServerMessageModel;

/**
 * Holder for a pending server message
 */
public final class ServerMessageBoxController implements EventListener, ServerMessageListener {

    /**
     * Built with this controller as its listener, so an acknowledgement calls onTriggered.
     */
    private final CoyoteServerMessageBoxAckBroadcastReceiver ackReceiver = new CoyoteServerMessageBoxAckBroadcastReceiver(this);

    /**
     * Non-null while a message awaits acknowledgement, and new-message notifications are ignored
     * until it is cleared.
     */
    private ServerMessageModel pendingModel = null;

    /** indiquer si le receiver est enregistré */
    private boolean registered = false;

    /**
     * Enregistrer le listener de messages serveur et le receveur d'acquittement
     */
    public final void register() {
        // A second register call is ignored; registered becomes true even without an engine, in
        // which case only the receiver is registered.
        if (!registered) {
            CoyoteServiceFacade coyoteServiceFacade = CoyoteApplication.getInstance().getEngine();
            if (coyoteServiceFacade != null) {
                coyoteServiceFacade.registerServerMessageListener(this);
            }

            if (ackReceiver != null) {
                CustomLocalBroadcastManager.getInstance().registerReceiver(ackReceiver,
                        CoyoteServerMessageBoxAckBroadcastReceiver.getIntentFilter());
            }

            registered = true;
        }
    }

    /**
     * Désenregistrer le listener de messages serveur et le receveur d'acquittement
     */
    public final void unregister() {
        // Mirrors register: it runs only after a register, and the engine listener is removed only
        // if an engine exists now.
        if (registered) {
            CoyoteServiceFacade coyoteServiceFacade = CoyoteApplication.getInstance().getEngine();
            if (coyoteServiceFacade != null) {
                coyoteServiceFacade.unregisterServerMessageListener(this);
            }

            if (ackReceiver != null) {
                CustomLocalBroadcastManager.getInstance().unregisterReceiver(ackReceiver);
            }

            registered = false;
        }
    }

    /**
     * Appelée à l'acquittement du message : retire le message en attente.
     */
    @Override
    public final void onTriggered() {
        // Cleared before removal is requested, so an acknowledgement with nothing pending does
        // nothing and the next notification can create a model.
        if(pendingModel != null) {
            ServerMessageModel serverMessageModel = pendingModel;
            pendingModel = null;
            CoyoteServiceFacade coyoteServiceFacade = CoyoteApplication.getInstance().getEngine();
            if (coyoteServiceFacade != null) {
                coyoteServiceFacade.removeServerMessage(serverMessageModel);
            }
        }
    }

    /**
     * when new server message is received : create the model, remember it and trigger the view box.
     */
    @Override
    public final void on_servermessage_new() {
        // Ignored while a message is pending; the model is set even when no engine exists, in
        // which case nothing is sent and later notifications wait for an acknowledgement.
        if(pendingModel == null) {
            pendingModel = new ServerMessageModel();

            CoyoteServiceFacade coyoteServiceFacade = CoyoteApplication.getInstance().getEngine();
            if (coyoteServiceFacade != null) {
                coyoteServiceFacade.handleServerMessage(pendingModel);
                // Built after handleServerMessage, from the model the engine has just handled.
                ServerMessage serverMessage = ServerMessage.buildFromServerMessageModel(pendingModel);
                CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(
                        new CoyoteServerMessageBoxIntent(serverMessage, CoyoteServerMessageBoxIntent.EventType.NEW));
            }
        }
    }
}
