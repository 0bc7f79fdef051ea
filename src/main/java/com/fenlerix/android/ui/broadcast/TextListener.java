/*
 * Callback interface that asks implementers to display the given string through showText.
 */
package com.fenlerix.android.ui.broadcast;

public interface TextListener {

    void showText(String text);
}
