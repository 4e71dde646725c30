package com.norbetor.lwp.geometro.lite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
