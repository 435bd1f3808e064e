package com.ixrinix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
