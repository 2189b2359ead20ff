/*
 * Sends Adjust tracking events. Each Event constant keeps a map from country code to event token,
 * built from its constructor arguments. sendEvent looks up the token for a country and hands it to
 * Adjust.trackEvent. It does nothing unless BuildUtils.isProductionBuild() is true and both the
 * country and its token are non-empty.
 */
package com.syvafen.android.util;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

public class AdjustUtils {

    public enum Event {

        DASHBOARD_CAR_NEW_SUCCESS("FR", "YOUR_EVENT_TOKEN", "DE", "YOUR_EVENT_TOKEN", "AT", "YOUR_EVENT_TOKEN", "ES", "YOUR_EVENT_TOKEN", "GB", "YOUR_EVENT_TOKEN", "BE", "YOUR_EVENT_TOKEN"),
        ORDER_SUCCESS("FR", "YOUR_EVENT_TOKEN", "DE", "YOUR_EVENT_TOKEN", "AT", "YOUR_EVENT_TOKEN", "ES", "YOUR_EVENT_TOKEN", "GB", "YOUR_EVENT_TOKEN", "BE", "YOUR_EVENT_TOKEN"),
        BOOKING_PAYMENT_SUCCESS("FR", "YOUR_EVENT_TOKEN", "DE", "YOUR_EVENT_TOKEN", "AT", "YOUR_EVENT_TOKEN", "ES", "YOUR_EVENT_TOKEN", "GB", "YOUR_EVENT_TOKEN", "BE", "YOUR_EVENT_TOKEN"),
        SIGNUP_CONFIRM("FR", "YOUR_EVENT_TOKEN", "DE", "YOUR_EVENT_TOKEN", "AT", "YOUR_EVENT_TOKEN", "ES", "YOUR_EVENT_TOKEN", "GB", "YOUR_EVENT_TOKEN", "BE", "YOUR_EVENT_TOKEN");

        private final Map<String, String> mKeys;

        // Arguments are country / event token pairs.
        Event(String... keys) {
            mKeys = new HashMap<>();
            // Arguments are read two at a time, so they must come in pairs; an odd count would
            // read past the end at keys[i + 1]. If a country appears twice, its last token wins.
            for (int i = 0; i < keys.length; i += 2) {
                mKeys.put(keys[i], keys[i + 1]);
            }
        }

        public String getKey(String country) {
            // The country is upper-cased before the lookup, so "fr" finds the "FR" entry; a
            // country with no entry gives null.
            return mKeys.get(country.toUpperCase());
        }
    }

    public static void sendEvent(String country, Event event) {
        if (!BuildUtils.isProductionBuild()) {
            return;
        }
        if (TextUtils.isEmpty(country)) {
            return;
        }

        String key = event.getKey(country);
        // A null token from an unknown country fails this check, so no event is sent.
        if (!TextUtils.isEmpty(key)) {
            Adjust.trackEvent(new AdjustEvent(key));
        }
    }
}
