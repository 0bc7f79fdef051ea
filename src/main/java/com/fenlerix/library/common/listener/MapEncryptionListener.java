/*
 * Callbacks delivering a MapEncryptionModel, either as the current value or when a new one is
 * received.
 */
package com.fenlerix.library.common.listener;

import com.fenlerix.library.common.model.MapEncryptionModel;

public interface MapEncryptionListener {
    void onCurrentMapEncryption(MapEncryptionModel mapEncryptionModel);
    void onMapEncryptionReceived(MapEncryptionModel mapEncryptionModel);
}
