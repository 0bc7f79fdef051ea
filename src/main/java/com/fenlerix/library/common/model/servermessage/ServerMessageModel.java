/*
 * Stores one received server message as nine final fields set by a constructor and exposed through
 * final getters, so an instance never changes after it is built.
 */
package com.fenlerix.library.common.model.servermessage;

/**
 * Model use to store received server messages.
 */
public class ServerMessageModel {

    /**
     * Color codes 0 to 4; the no-argument constructor sets the background color to 0, the same
     * value as green.
     */
    public static final int MESSAGE_COLOR_GREEN = 0;
    public static final int MESSAGE_COLOR_RED = 1;
    public static final int MESSAGE_COLOR_YELLOW = 2;
    public static final int MESSAGE_COLOR_ORANGE = 3;
    public static final int MESSAGE_COLOR_BLUE = 4;

    private final int _idMsg;
    private final int _order;
    private final int _templateId;
    private final int _bgColor;
    private final int _duration;
    private final boolean _blocking;
    private final String _text;
    private final long _arrivalTime;
    private final String _html;

    /**
     * Stores each argument as given, with no range check on color or duration and no null check on
     * text or HTML.
     */
    public ServerMessageModel(int idMsg, int order, int templateId, int bgColor, int duration,
                              boolean blocking, String text, long arrivalTime, String html) {
        _idMsg = idMsg;
        _order = order;
        _templateId = templateId;
        _bgColor = bgColor;
        _duration = duration;
        _blocking = blocking;
        _text = text;
        _arrivalTime = arrivalTime;
        _html = html;
    }

    /**
     * Builds a placeholder: numeric fields become -1, blocking is false and both strings are empty
     * rather than null, so callers can read them without a null check.
     */
    public ServerMessageModel() {
        _idMsg = -1;
        _order = -1;
        _templateId = -1;
        _bgColor = 0;
        _duration = -1;
        _blocking = false;
        _text = "";
        _arrivalTime = -1;
        _html = "";
    }

    public final int getIdMsg() {
        return _idMsg;
    }


    public final int getOrder() {
        return _order;
    }

    public final int getTemplateId() {
        return _templateId;
    }

    public final int getBgColor() {
        return _bgColor;
    }

    public final int getDuration() {
        return _duration;
    }

    public final boolean isBlocking() {
        return _blocking;
    }


    public final String getText() {
        return _text;
    }

    public final long getArrivalTime() {
        return _arrivalTime;
    }

    public final String getHtml() {
        return _html;
    }
}
