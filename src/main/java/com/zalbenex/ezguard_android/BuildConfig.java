package com.zalbenex.ezguard_android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
