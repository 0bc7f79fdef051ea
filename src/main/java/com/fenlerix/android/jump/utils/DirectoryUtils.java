package com.fenlerix.android.jump.utils;

import java.io.File;

/**
 * File system helpers for the storage directories.
 */
public final class DirectoryUtils {

    private DirectoryUtils() {
    }

    /**
     * Deletes a file, or a directory with everything inside it; returns false if something is
     * left.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The children's results are ignored; only the check on this file decides the
                // result.
                delete(child);
            }
        }
        // A file that is already gone counts as deleted.
        return file.delete() || !file.exists();
    }

    /**
     * Creates the directory and its parents; a plain file standing at that path is removed first.
     */
    public static boolean createDirectory(File directory) {
        if (directory.isFile()) {
            // If this delete fails, mkdirs fails too and the method returns false.
            directory.delete();
        }
        return directory.mkdirs() || directory.isDirectory();
    }
}
