package com.syvafen.android.domain.search.helper

import android.content.Context
import com.syvafen.android.data.model.order.OrderCar
import com.syvafen.android.data.model.order.OrderRequest
import com.syvafen.android.domain.search.state.SearchBarViewMode
import com.syvafen.android.domain.search.state.ViewMode
import com.syvafen.android.util.AnalyticsUtils

/** The search screen's analytics views, each under the search's order id when there is one. */
object SearchAnalyticsHelper {

    @JvmStatic
    fun sendOnMiniPreviewScroll(orderId: Long?) {
        AnalyticsUtils.sendViewWithOrderId("/search/map/mini_preview_scroll", orderId)
    }

    /** The date picker opened, from the search bar ("date_form") or a car card ("car_card"). */
    @JvmStatic
    fun sendDatePicker(source: String, orderId: Long? = null) {
        AnalyticsUtils.sendView("/search/date_picker", orderId, mapOf("source" to source))
    }

    @JvmStatic
    fun sendSearchErrorEvent(orderId: Long?, e: Throwable) {
        AnalyticsUtils.sendView("/search/error", orderId, mapOf("error" to (e.message ?: e.javaClass.simpleName)))
    }

    @JvmStatic
    fun sendOpenCarShow(viewMode: ViewMode, isInstantBooking: Boolean, orderId: Long, orderCar: OrderCar) {
        AnalyticsUtils.sendView(
            "/search/car",
            orderId,
            mapOf("view_mode" to viewMode.toString(), "is_instant_booking" to isInstantBooking, "car_id" to orderCar.id)
        )
    }

    /** A search's results arrived: where it looked (the search bar's mode) and for which dates. */
    @JvmStatic
    fun sendSearch(context: Context, sourceViewMode: SearchBarViewMode, orderId: Long?, orderRequest: OrderRequest) {
        AnalyticsUtils.sendView(
            "/search/results",
            orderId,
            mapOf(
                "source" to sourceViewMode.name.lowercase(),
                "with_dates" to (orderRequest.startDate != null),
                "is_geolocated" to orderRequest.isGeolocated
            )
        )
    }
}
