package com.quanevex.list.sounds.iphone5;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
