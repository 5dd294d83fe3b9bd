package com.privatia.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String API_BASE_URL = "https://backend.example/api/v1/";
    public static final String VERSION_NAME = "1.0.7";
    public static final int VERSION_CODE = 8;
    public static final String APPLICATION_ID = "com.privatia.app";
    public static final String BUILD_TYPE = "release";
}
