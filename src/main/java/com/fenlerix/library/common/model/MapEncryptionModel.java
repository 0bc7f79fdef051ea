/*
 * Holds a map encryption key string and its integer version, both final and set by the
 * constructor, with one getter for each and no check on either value.
 */
package com.fenlerix.library.common.model;

public class MapEncryptionModel {
    private final String mapEncryptionKey;
    private final int mapEncryptionKeyVersion;

    public MapEncryptionModel(String pMapEncryptionKey, int mapEncryptionKeyVersion) {
        this.mapEncryptionKey = pMapEncryptionKey;
        this.mapEncryptionKeyVersion = mapEncryptionKeyVersion;
    }

    public String getMapEncryptionKey() {
        return mapEncryptionKey;
    }

    public int getMapEncryptionKeyVersion() {
        return mapEncryptionKeyVersion;
    }
}
