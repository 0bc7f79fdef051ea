package com.priretia.javax.microedition.util;

/**
 * Logger set via {@link Log#setNativeLogger}. While one is set, {@link Log}
 * writes no output to System.err.
 */
public interface NativeLogger {
}
