/*
 * Holds the app's custom C2D_MESSAGE permission name string.
 */
package com.ixrezo.mobil;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixrezo.mobil.gcm.permission.C2D_MESSAGE";
    }
}
