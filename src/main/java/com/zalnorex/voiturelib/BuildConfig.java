package com.zalnorex.voiturelib;

public final class BuildConfig {
    public static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    public static final String SYVAFEN_API_SIGNATURE_SECRET = "YOUR_SYVAFEN_API_SIGNATURE_SECRET";
    public static final String SYVAFEN_API_TOKEN = "YOUR_SYVAFEN_API_TOKEN";
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String FIREBASE_US_API_KEY = "YOUR_FIREBASE_US_API_KEY";
    public static final String FIREBASE_US_APPLICATION_ID = "YOUR_FIREBASE_US_APPLICATION_ID";
    public static final String FIREBASE_US_PROJECT_ID = "YOUR_FIREBASE_US_PROJECT_ID";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String GOOGLE_PLACE_API_KEY = "YOUR_GOOGLE_PLACE_API_KEY";
    public static final String GOOGLE_STATIC_MAPS_API_KEY = "YOUR_GOOGLE_STATIC_MAPS_API_KEY";
    public static final String[] LOCALES = {
            "en",
            "en-GB",
            "en-US",
            "fr",
            "de",
            "es",
            "ca",
            "nl",
            "nb-NO",
            "de-AT",
            "fr-BE",
            "nl-BE",
    };
}
