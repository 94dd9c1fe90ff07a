/*
 * Exposes the app's C2D_MESSAGE permission name as a constant for this package.
 */
package com.drarovex.burstly;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.meldelix.slots.free.permission.C2D_MESSAGE";
    }
}
