package com.callerix.weblearning;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.callerix.ccr_organ";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ccr_organ";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "2.1.4";
    public static final boolean APPDEBUG = false;
    public static final String INITURL = "https://learning.example/mobile/index.html";
    public static final String INTERFACE = "";
}
