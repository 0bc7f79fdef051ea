/*
 * Message received from the server, adding an id, a display order, a template id, an arrival time
 * and HTML to the base message. One factory builds it from protocol data and translates the
 * server's colour codes into Message constants; the other builds it from a stored model and copies
 * the colour code unchanged. compareTo orders messages by arrival time, then by order, then by id,
 * and treats equal ids as the same message.
 */
package com.fenlerix.app.message;

import com.fenlerix.protocol.message.ServerMessageData;
import com.fenlerix.library.common.model.servermessage.ServerMessageModel;

import java.io.Serializable;

public class ServerMessage extends Message implements Serializable, Comparable {

    private static final long serialVersionUID = -3461217614402582916L;

    // MARK: - Attributes
    private int id = -1;
    private int order = -1;
    private int templateId = -1;
    private long arrivalTime = -1;
    /**
     * These -1 and empty-HTML defaults hold only with the no-arg constructor.
     */
    private String html = "";

    // MARK: - Lifecycle
    public ServerMessage() {

    }

    public ServerMessage(int id, int order, int templateId, int bgColor, int duration, boolean blocking,
            String text, long arrivalTime, String html) {
        // Each '|' in the text becomes a newline, so "Stop|Now" shows on two lines; a null text
        // makes replace throw. The image resource id is always 0 for server messages.
        super(bgColor, duration, text.replace('|', '\n'), 0, blocking);
        this.id = id;
        this.order = order;
        this.templateId = templateId;
        this.arrivalTime = arrivalTime;
        this.html = html;
    }

    // MARK: - Getter
    public final int getOrder() {
        return order;
    }

    public final int getTemplateId() {
        return templateId;
    }

    public final long getArrivalTime() {
        return arrivalTime;
    }

    public final int getId() {
        return id;
    }

    public final String getHtml() {
        return html;
    }

    // MARK: - Public method
    public final static ServerMessage buildFromServerMessage(ServerMessageData serverMessage, int id,
            long arrivalTime) {
        // Server colour codes map 1 to YELLOW, 2 to ORANGE and 3 to RED; 0 and any other code keep
        // this GREEN default.
        int bgColor = GREEN;

        int order = serverMessage.getOrder();
        int templateId = serverMessage.getTemplateId();

        switch (serverMessage.getBgColor()) {
            case 1:
                bgColor = YELLOW;
                break;
            case 2:
                bgColor = ORANGE;
                break;
            case 3:
                bgColor = RED;
                break;
        }

        // The int duration widens to the long held by Message.
        return new ServerMessage(id, order, templateId, bgColor, serverMessage.getDuration(),
                serverMessage.isBlocking(), serverMessage.getText(), arrivalTime, serverMessage.getHtml());
    }

    public final static ServerMessage buildFromServerMessageModel(ServerMessageModel serverMessage) {
        // The colour code is stored as the model holds it, without the 1-to-3 translation done in
        // buildFromServerMessage.
        return new ServerMessage(serverMessage.getIdMsg(), serverMessage.getOrder(), serverMessage.getTemplateId(),
                serverMessage.getBgColor(), serverMessage.getDuration(), serverMessage.isBlocking(),
                serverMessage.getText(), serverMessage.getArrivalTime(), serverMessage.getHtml());
    }

    /**
     * Equal ids compare as 0 whatever the times. A later arrival compares as 1. At the same
     * arrival time, a higher order, or at equal order a higher id, compares as 1. Every other case returns -1. An argument that is
     * not a ServerMessage throws ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        ServerMessage other = (ServerMessage) obj;
        int retCode = -1;

        if (other.getId() == this.id) {
            retCode = 0;
        } else {
            // Example: an arrival of 1000 against 900 gives 100, so 1; 900 against 1000 gives
            // -100, so -1.
            long timeDif = arrivalTime - other.arrivalTime;

            if (timeDif >= 0) { // La nouvelle date est posterieur
                if (timeDif == 0) { // Même date
                    // Example at equal time: orders 4 and 2 give 2, so 1; with equal orders, ids 7
                    // and 3 give 1 and ids 3 and 7 give -1.
                    final int orderDif = this.order - other.order;

                    if (orderDif > 0 || (orderDif == 0 && this.id > other.id)) { // l'order actuel est > au precedent
                        retCode = 1;
                    }
                } else { // Posterieur
                    retCode = 1;
                }

            }
        }

        // Distinct ids never give 0, so a sorted set keeps both messages, with the earlier arrival
        // first.
        return retCode;
    }
}
