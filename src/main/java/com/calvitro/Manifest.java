/*
 * Holds Android permission name strings for SIP configuration and SIP use.
 */
package com.calvitro;

public final class Manifest {

    public final static class permission {
        public static final String CONFIGURE_SIP = "android.permission.CONFIGURE_SIP";

        public static final String USE_SIP = "android.permission.USE_SIP";
    }
}
