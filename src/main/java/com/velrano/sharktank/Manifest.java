/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.velrano.sharktank;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velrano.sharktank.permission.C2D_MESSAGE";
    }
}
