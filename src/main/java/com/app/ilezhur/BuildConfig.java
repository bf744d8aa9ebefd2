package com.app.ilezhur;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
