/*
 * Callback interface that delivers a DrowsinessAnswer to implementers through onDrowsinessAnswer.
 */
package com.fenlerix.android.ui.broadcast;

import com.fenlerix.android.ui.intent.DrowsinessIntent.DrowsinessAnswer;

public interface DrowsinessListener2 {

    void onDrowsinessAnswer(DrowsinessAnswer answer);

}
