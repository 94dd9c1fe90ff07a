package com.meldelix.slots.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
