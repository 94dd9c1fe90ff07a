package com.meldelix.slots.wpaper;

/**
 * Holds the same permission string as the other Manifest classes.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.meldelix.slots.free.permission.C2D_MESSAGE";
    }
}
