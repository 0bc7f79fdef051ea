/*
 * Serializable base for on-screen messages, holding a background colour code, a duration, a text,
 * an image resource id and a blocking flag. The colour constants GREEN to GREY are the codes that
 * ServerMessage maps server colour codes onto.
 */
package com.fenlerix.app.message;

import java.io.Serializable;

public class Message implements Serializable {

    private static final long serialVersionUID = -3461217614402582916L;

    // MARK: - Attributes
    protected int bgColor = -1;
    /**
     * With the no-arg constructor the colour, duration and image id stay at -1, the text stays
     * empty and blocking stays false.
     */
    protected long duration = -1;
    protected String text = "";
    protected int imgResId = -1;

    public static final int GREEN = 0;
    public static final int RED = 1;
    public static final int YELLOW = 2;
    public static final int ORANGE = 3;
    public static final int BLUE = 4;
    public static final int BLACK = 5;
    public static final int GREY = 6;

    // MARK: - Lifecycle
    public Message() {

    }

    /**
     * Stores every argument as given; the text is not checked, so a null here is what getText
     * returns.
     */
    public Message(int bgColor, long duration, String text, int imgResId, boolean blocking) {
        this.bgColor = bgColor;
        this.duration = duration;
        this.text = text;
        this.imgResId = imgResId;
        this.blocking = blocking;
    }

    // MARK: - Getter
    public final int getBgColor() {
        return bgColor;
    }

    public final long getDuration() {
        return duration;
    }

    public final String getText() {
        return text;
    }

    public final int getImgResId() {
        return imgResId;
    }

    /**
     * Declared below the getters but set only by the full constructor; false otherwise.
     */
    private boolean blocking;

    public final boolean isBlocking() {
        return blocking;
    }
}
