package com.google.lk.games.basegameutils;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
