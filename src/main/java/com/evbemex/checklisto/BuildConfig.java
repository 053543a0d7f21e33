package com.evbemex.checklisto;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
