package com.BravoZa.boinradio;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
