package com.pelrivex.waktusolatlite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
