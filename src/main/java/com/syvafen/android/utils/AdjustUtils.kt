/*
 * Forwards analytics events to the Adjust SDK. Each event is tagged with the session user id and,
 * once one is set, an anonymous id kept in companion state. The shorter sendEvent overloads fill
 * their absent arguments with null and delegate to the four-argument one.
 */
package com.syvafen.android.utils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.syvafen.android.manager.SessionManager
import com.syvafen.android.util.BuildUtils
import com.raltatia.timber.Timber

class AdjustUtils {

    companion object {

        /**
         * Shared by every later sendEvent call once setAnonymousId has run; while it is null, no
         * anonymous_id parameter is added.
         */
        private var anonymousId: String? = null

        fun getAnonymousId(): String? {
            return anonymousId
        }

        fun setAnonymousId(anonymousId: String?) {
            this.anonymousId = anonymousId
        }

        @JvmStatic
        fun sendEvent(event: Event) {
            sendEvent(event, null, null, null)
        }

        fun sendEvent(event: Event, revenue: Double?, currencyId: String?) {
            sendEvent(event, null, revenue, currencyId)
        }

        fun sendEvent(event: Event, params: Map<String, String>?) {
            sendEvent(event, params, null, null)
        }

        fun sendEvent(
            event: Event,
            params: Map<String, String>?,
            revenue: Double?,
            currencyId: String?,
        ) {
            val userId = SessionManager.getInstance().userId
            // toMutableMap makes a new map, so adding the ids leaves the caller's map unchanged.
            val p = params?.toMutableMap() ?: mutableMapOf()
            p["user_id"] = userId.toString()
            anonymousId?.let { p["anonymous_id"] = it }
            Timber.d("Send Adjust event: $event params: $p")

            // Outside production builds the event is only logged and never sent.
            if (!BuildUtils.isProductionBuild()) {
                return
            }

            // Events without a token are not tracked
            val eventToken = event.event
            if (eventToken.isNotEmpty()) {
                val adjustEvent = AdjustEvent(eventToken)
                p.forEach { (key, value) -> adjustEvent.addCallbackParameter(key, value) }
                // Revenue is attached only when both amount and currency are given; either one
                // alone is dropped.
                if (revenue != null && currencyId != null) {
                    adjustEvent.setRevenue(revenue, currencyId)
                }
                Adjust.trackEvent(adjustEvent)
            }
        }

    }

    /**
     * Each constant holds the Adjust event token that sendEvent passes to AdjustEvent.
     */
    enum class Event(val event: String) {
        DASHBOARD_CAR_NEW_SUCCESS("kbqwfv"),
        ORDER_SUCCESS("mb4gbw"),
        PAYMENT_SCREEN("brav1v"),
        BOOKING_PAYMENT_SUCCESS("s818ua"),
        SIGNUP_CONFIRM("jzecfa"),
        SEARCH_WITH_PARAM("xldp3k"),
        LIST_CAR_BUTTON("d370i4"),
        NEW_CAR_FIRST_STEP_COMPLETED("rdiahg"),
        NEW_CAR_DETAILS_COMPLETED("6jc2tj"),
        NEW_CAR_SUCCESS("aumul3")
    }

}
