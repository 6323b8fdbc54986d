/*
 * Exposes the app's custom permission name as the constant JPUSH_MESSAGE.
 */
package com.example.sjkd;

/**
 * Permission class
 */
public final class Manifest {

    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.example.sjkd.permission.JPUSH_MESSAGE";
    }
}
