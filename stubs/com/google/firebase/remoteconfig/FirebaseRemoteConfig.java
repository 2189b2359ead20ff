// Stand-in for Firebase Remote Config's client (com.google.firebase:firebase-config, not served; its
// values come from Google's servers). Only the members the app calls: getInstance() and
// fetchAndActivate(), which always fails because no Remote Config server can be reached.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Fails: the Remote Config server is not reachable from here. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("Remote Config server not reachable"));
    }
}
