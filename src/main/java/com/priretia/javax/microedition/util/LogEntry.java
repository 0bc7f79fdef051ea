/*
 * Holds one log call's level, key, message and optional throwable, stamped with the wall-clock
 * time when it is built.
 */
package com.priretia.javax.microedition.util;

final class LogEntry {
    final int level;
    final String message;
    final String key;
    final Throwable throwable;
    final long timestamp;

    public LogEntry (int level,  String key, String message, Throwable throwable) {
        this.level = level;
        this.message = message;
        this.throwable = throwable;
        this.key = key;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Builds an entry without a throwable, leaving it null.
     */
    public LogEntry (int level, String key, String message) {
        this(level, key, message, null);
    }
}
