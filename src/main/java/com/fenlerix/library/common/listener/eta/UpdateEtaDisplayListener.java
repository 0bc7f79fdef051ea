/*
 * Single callback handing over the arrival text and its unit as two separate strings.
 */
package com.fenlerix.library.common.listener.eta;

public interface UpdateEtaDisplayListener {
    void onUpdateEtaDisplay(String arrivalText, String arrivalUnit);
}
