package com.midavex.bladeofgod;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
