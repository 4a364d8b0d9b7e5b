package com.telvazo.starcrush;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
