/*
 * Resolves named directories to files, reports availability and prepares storage.
 */
package com.fenlerix.android.app;

import java.io.File;

public interface StorageLocator {

    File resolveDirectory(String dirName);

    boolean isAvailable();

    void prepare();

}
