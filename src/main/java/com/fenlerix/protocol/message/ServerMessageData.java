/*
 * Holds the fields of one server message: order, background colour code, blocking flag, duration,
 * text, and a template id and HTML that may be absent. Only getters are defined; toString prints
 * the fields in a fixed order and adds the template id and HTML only when their set flags are
 * true.
 */
package com.fenlerix.protocol.message;

import net.a.a.a.a.a.b;
import net.a.a.a.a_2;

/**
 * Permet de stocker les informations d'un message provenant du serveur
 */
public final class ServerMessageData extends a_2 {

    // MARK: - Attributes
    private static b logger = net.a.a.a.a.a.a.a();

    private int order;
    private int bgColor;
    private boolean blocking;
    private int duration;
    private String text;
    private int templateId;
    /**
     * toString prints templateId only when this is true; getTemplateId returns the field either
     * way.
     */
    private boolean templateIdSet;
    private String html;
    /**
     * The same rule applies to html: toString skips it when this is false, but getHtml still
     * returns the field.
     */
    private boolean htmlSet;

    // MARK: - Public Methods
    public final int getOrder() {
        return order;
    }

    public final int getBgColor() {
        return bgColor;
    }

    public final boolean isBlocking() {
        return blocking;
    }

    public final int getDuration() {
        return duration;
    }

    public final String getText() {
        return text;
    }

    public final int getTemplateId() {
        return templateId;
    }

    public final String getHtml() {
        return html;
    }

    @Override
    public final String toString() {
        // Each field is followed by three spaces, as in "order = 2   bg_color = 1   ", and the
        // closing parenthesis comes after the last field.
        String str = getClass().getName() + "(";
        str += "order = " + order + "   ";
        str += "bg_color = " + bgColor + "   ";
        str += "blocking = " + blocking + "   ";
        str += "duration = " + duration + "   ";
        str += "text = " + text + "   ";

        if (templateIdSet) {
            str += "template_id = " + templateId + "   ";
        }

        if (htmlSet) {
            str += "html = " + html + "   ";
        }
        str += ")";

        return str;
    }
}
