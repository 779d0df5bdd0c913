package com.lordatro.android.soccer.news.scotland;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lordatro.android.soccer.news.scotland";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "11.1";
    public static final int VERSION_CODE = 133;
}
