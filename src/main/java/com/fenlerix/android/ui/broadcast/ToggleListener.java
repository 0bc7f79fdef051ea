/*
 * Callback interface that reports a toggled boolean state through onToggle.
 */
package com.fenlerix.android.ui.broadcast;

public interface ToggleListener {

    void onToggle(boolean toggled);

}
