package com.lorsara;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.mp3zilla.musicdownloader";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "damemp3";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "1.6";
    public static final String PUBLISHER_ID = "MP3Zilla";
    public static final String DEFAULT_DETAIL = "https://music-site.example/@api/json/mp3/";
    public static final String DEFAULT_SEARCH = "https://music-site.example";
    public static final String ENGLISH_CLIENTID = "YOUR_JAMENDO_CLIENT_ID";
    public static final String ENGLISH_SEARCH = "https://api.jamendo.com/";
    public static final String FB_ADS_BANNER_PLACEMENT_ID = "YOUR_BANNER_PLACEMENT_ID";
    public static final String FB_ADS_INTERSTITIAL_PLACEMENT_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
}
