/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.zalbenex.ezguard_android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalbenex.ezguard_android.permission.C2D_MESSAGE";
    }
}
