/*
 * Local message whose text comes from either a resource id or a string, never from the base text,
 * which both constructors leave empty. It adds a beep flag, an INFO or ERROR type, and an onClose
 * callback that is not serialized.
 */
package com.fenlerix.app.message;

public class SystemMessage extends Message {

    public enum SystemMessageType {
        INFO,
        ERROR
    }

    private static final long serialVersionUID = 4781601078665146700L;

    // MARK: - Attributes
    private int txtResId = -1;
    private String txtStr = null;
    private boolean shouldPlayBeep = false;
    private SystemMessageType mType;

    // MARK: - Lifecycle
    public SystemMessage() {
    }

    /**
     * In this resource-id form txtStr and the type both stay null.
     */
    public SystemMessage(int bgColor, long duration, int txtResId, int imgResId, boolean shouldPlayBeep, boolean blocking) {
        super(bgColor, duration, "", imgResId, blocking);
        this.shouldPlayBeep = shouldPlayBeep;
        this.txtResId = txtResId;
    }

    public SystemMessage(int bgColor, long duration, String txtStr, int imgResId, boolean shouldPlayBeep, boolean blocking,
        SystemMessageType systemMessageType) {
        super(bgColor, duration, "", imgResId, blocking);
        this.shouldPlayBeep = shouldPlayBeep;
        this.txtStr = txtStr;
        // The string form sets the resource id to 0, while the no-arg constructor leaves it at -1.
        this.txtResId = 0;
        this.mType = systemMessageType;
    }

    // MARK: Getter
    public boolean shouldPlayBeep() {
        return shouldPlayBeep;
    }

    public int getTextResId() {
        return txtResId;
    }

    public String getTextString() {
        return txtStr;
    }

    public SystemMessageType getSystemMessageType() {
        return mType;
    }

    /**
     * Transient, so a deserialized message has a null onClose until setOnClose is called again.
     */
    private transient Runnable onClose;

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    public Runnable getOnClose() {
        return onClose;
    }
}
