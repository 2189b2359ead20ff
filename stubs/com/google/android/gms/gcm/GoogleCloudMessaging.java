// Stand-in for Google Cloud Messaging (play-services-gcm, not served): only the members the app calls.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {

    /** The scope of an instance ID token that lets a sender push messages to this app. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
