/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code to use.
 */
package com.milelor.keyon;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.milelor.keyon.permission.C2D_MESSAGE";
    }
}
