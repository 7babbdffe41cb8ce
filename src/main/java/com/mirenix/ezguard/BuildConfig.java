package com.mirenix.ezguard;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.zalbenex.ezguard_android";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 6002002;
    public static final String VERSION_NAME = "6.02";
    public static final Boolean EXTERNAL_LOGGING_ENABLED = true;
    public static final Boolean USING_DEV_API = false;
}
