package com.telnetia.app;

/** The build constants that an Android build generates; ACRA reads them. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.telnetia.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 28;
    public static final String VERSION_NAME = "28.0";
}
