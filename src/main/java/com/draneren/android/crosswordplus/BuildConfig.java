package com.draneren.android.crosswordplus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
