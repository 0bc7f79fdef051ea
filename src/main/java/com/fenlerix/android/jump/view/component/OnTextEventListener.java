package com.fenlerix.android.jump.view.component;

/**
 * Contract to observe text event emission.
 */
public interface OnTextEventListener {
    void onTextChanged(String newText);
    void onTextCleared();
    /**
     * Clearing is reported separately from changes and carries no text.
     */
    void onTextSubmitted(String text);
}
