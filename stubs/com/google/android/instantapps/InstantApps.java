// Stand-in for Google Play's Instant Apps client library (com.google.android.instantapps:instantapps,
// served only from Google's Maven repository, not here). The Stripe SDK (payments-core) asks it, when a
// Stripe client is built, whether the app runs as an instant app; this app is always installed.
package com.google.android.instantapps;

import android.content.Context;

public final class InstantApps {

    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return false;
    }
}
