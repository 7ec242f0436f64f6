package com.selbevo.doctor;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
