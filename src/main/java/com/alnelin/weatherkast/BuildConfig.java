package com.alnelin.weatherkast;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
