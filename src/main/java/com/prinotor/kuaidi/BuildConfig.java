package com.prinotor.kuaidi;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
