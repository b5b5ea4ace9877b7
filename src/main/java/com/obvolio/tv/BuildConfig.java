package com.obvolio.tv;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obvolio.tv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 566;
    public static final String VERSION_NAME = "5.6.6";

    public static final String[] API_URLS = new String[]{"https://api.videoapp.example", "https://api.videoapp.example"};

    public static final String[] LOOKUP_BASE_SERVER_HOST = new String[]{"lookup.broadcast.example", "lookup.broadcast.example"};

    public static final boolean CAN_APPROACH_DEBUG_SERVER = false; 
}
