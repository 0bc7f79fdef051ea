/*
 * Saves the map encryption key and its version from engine callbacks into the shared settings,
 * under map_encryption_key and map_encryption_key_version.
 */
package com.fenlerix.android.service;

import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.library.common.listener.MapEncryptionListener;
import com.fenlerix.library.common.model.MapEncryptionModel;

public final class MapEncryptionStorer implements MapEncryptionListener {
    private SharedPreferencesSettings settings;

    public MapEncryptionStorer(SharedPreferencesSettings settings) {
        super();

        this.settings = settings;
    }

    @Override
    public final void onCurrentMapEncryption(MapEncryptionModel mapEncryptionModel) {
        onMapEncryptionReceived(mapEncryptionModel);
    }

    @Override
    public final void onMapEncryptionReceived(MapEncryptionModel mapEncryptionModel) {
        // save data in coyote preferences
        if (!mapEncryptionModel.getMapEncryptionKey().isEmpty()) {
            // An empty key is not written, so a previously stored key is kept.
            settings.setString("map_encryption_key", mapEncryptionModel.getMapEncryptionKey());
        }
        // Negative versions are skipped; 0 and above are stored.
        if (mapEncryptionModel.getMapEncryptionKeyVersion() >= 0) {
            settings.setInt("map_encryption_key_version", mapEncryptionModel.getMapEncryptionKeyVersion());
        }
    }
}
