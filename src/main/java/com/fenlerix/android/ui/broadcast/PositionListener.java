/*
 * Callback interface that receives a latitude and longitude pair as floats through onPosition.
 */
package com.fenlerix.android.ui.broadcast;

public interface PositionListener {

    void onPosition(float latitude, float longitude);

}
