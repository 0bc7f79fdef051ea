/*
 * Callback interface that hands a CapptainAction value to its implementer through
 * onCapptainAction.
 */
package com.fenlerix.android.ui.broadcast;

import com.fenlerix.android.ui.intent.CapptainIntent.CapptainAction;

public interface CapptainActionListener {
    void onCapptainAction(CapptainAction action);
}
