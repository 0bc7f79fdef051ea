/*
 * Callback interface that passes an integer count to implementers through onCount.
 */
package com.fenlerix.android.ui.broadcast;

public interface CountListener {

    void onCount(int count);

}
