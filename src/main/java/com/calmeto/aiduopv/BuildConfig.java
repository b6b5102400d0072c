package com.calmeto.aiduopv;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
