/*
 * Callback that receives each MLAction produced from key events and returns a boolean.
 */
package com.fenlerix.android.drabefen.utils;

import com.fenlerix.android.drabefen.utils.MLKeyEventController.MLAction;

public interface KeyEventListener {

    boolean onAction(MLAction action);
}
