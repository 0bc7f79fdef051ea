package com.fenlerix.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.fenlerix.library";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "samsung";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.0";
}
