package com.valvivik.dpen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
