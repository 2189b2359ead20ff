/*
 * Gson creates this adapter for each field marked @JsonAdapter(IconNameJsonAdapter::class), such
 * as iconResId in ActionItem and BasicDescriptionItem. It calls deserialize when it reads the
 * payload and serialize when it writes one. Both directions use the single name-to-drawable map in
 * the companion object: reading looks up by key and writing looks up by value, so a name is known
 * exactly when it is a key of that map. @Keep stops code shrinking from removing or renaming the
 * class, which Gson reaches only by reflection through the annotation.
 */
package com.raltatia.cobalt

import androidx.annotation.Keep
import com.raltatia.cobalt.utils.findFirstKeyWithValueOrNull
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Reads an "icon_name" into the design system's drawable of that name (ic_cobalt_<name>), and
 * writes it back as the name. An unknown name reads as null, so the component shows no local icon.
 */
@Keep
internal class IconNameJsonAdapter : JsonDeserializer<Int>, JsonSerializer<Int> {

    /**
     * The element's string form is the map key, matched exactly and case-sensitively. For example,
     * "bin" gives R.drawable.ic_cobalt_bin, while "Bin", "bin " or a number such as 5 (read as
     * "5") give null. A null element also gives null.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Int? = iconMap[json?.asString]

    /**
     * A reverse lookup over the same map through findFirstKeyWithValueOrNull. A drawable id that
     * no key maps to is written as JSON null rather than as a number, so only icons listed here
     * survive a write followed by a read.
     */
    override fun serialize(
        src: Int?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement = iconMap.findFirstKeyWithValueOrNull(src)?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE

    /**
     * Shared by every adapter instance, so the map is built once, however many fields Gson adapts
     * with this class.
     */
    companion object {
        /**
         * Keys are the names the server sends and values are the drawables. To support a new icon,
         * add its pair here: a name missing from this map reads as null, and its id writes as JSON
         * null.
         */
        private val iconMap = mapOf(
            "arrow_left" to R.drawable.ic_cobalt_arrow_left,
            "arrow_right" to R.drawable.ic_cobalt_arrow_right,
            "arrow_right_circle" to R.drawable.ic_cobalt_arrow_right_circle,
            "bin" to R.drawable.ic_cobalt_bin,
            "bluetooth" to R.drawable.ic_cobalt_bluetooth,
            "brief_case" to R.drawable.ic_cobalt_brief_case,
            "bulb" to R.drawable.ic_cobalt_bulb,
            "calendar_check" to R.drawable.ic_cobalt_calendar_check,
            "camera" to R.drawable.ic_cobalt_camera,
            "camera_add" to R.drawable.ic_cobalt_camera_add,
            "car" to R.drawable.ic_cobalt_car,
            "car_check" to R.drawable.ic_cobalt_car_check,
            "check" to R.drawable.ic_cobalt_check,
            "check_circle_filled" to R.drawable.ic_cobalt_check_circle_filled,
            "chevron_down" to R.drawable.ic_cobalt_chevron_down,
            "chevron_right" to R.drawable.ic_cobalt_chevron_right,
            "circled_arrow_right" to R.drawable.ic_cobalt_circled_arrow_right,
            "clear" to R.drawable.ic_cobalt_clear,
            "clock" to R.drawable.ic_cobalt_clock,
            "close" to R.drawable.ic_cobalt_close,
            "close_circle_filled" to R.drawable.ic_cobalt_close_circle_filled,
            "connect_car" to R.drawable.ic_cobalt_connect_car,
            "credit_card" to R.drawable.ic_cobalt_credit_card,
            "credit_card_add" to R.drawable.ic_cobalt_credit_card_add,
            "earning" to R.drawable.ic_cobalt_earning,
            "ev_battery" to R.drawable.ic_cobalt_ev_battery,
            "eye_opened" to R.drawable.ic_cobalt_eye_opened,
            "file_filled" to R.drawable.ic_cobalt_file_filled,
            "fuel" to R.drawable.ic_cobalt_fuel,
            "fuel_tank" to R.drawable.ic_cobalt_fuel_tank,
            "graph_up" to R.drawable.ic_cobalt_graph_up,
            "incident" to R.drawable.ic_cobalt_incident,
            "info_circle" to R.drawable.ic_cobalt_info_circle,
            "info_circle_filled" to R.drawable.ic_cobalt_info_circle_filled,
            "instant" to R.drawable.ic_cobalt_instant,
            "key_connect" to R.drawable.ic_cobalt_key_connect,
            "locked" to R.drawable.ic_cobalt_locked,
            "meet_driver" to R.drawable.ic_cobalt_meet_driver,
            "meet_owner" to R.drawable.ic_cobalt_meet_owner,
            "minus" to R.drawable.ic_cobalt_minus,
            "nearby_device" to R.drawable.ic_cobalt_nearby_device,
            "ok_hand" to R.drawable.ic_cobalt_ok_hand,
            "pencil" to R.drawable.ic_cobalt_pencil,
            "phone" to R.drawable.ic_cobalt_phone,
            "pin" to R.drawable.ic_cobalt_pin,
            "plus" to R.drawable.ic_cobalt_plus,
            "question_circle" to R.drawable.ic_cobalt_question_circle,
            "refresh" to R.drawable.ic_cobalt_refresh,
            "ride" to R.drawable.ic_cobalt_ride,
            "search" to R.drawable.ic_cobalt_search,
            "share_android" to R.drawable.ic_cobalt_share_android,
            "slider" to R.drawable.ic_cobalt_slider,
            "star" to R.drawable.ic_cobalt_star,
            "star_half" to R.drawable.ic_cobalt_star_half,
            "user" to R.drawable.ic_cobalt_user,
            "user_shield" to R.drawable.ic_cobalt_user_shield,
            "warning_circle" to R.drawable.ic_cobalt_warning_circle,
            "warning_circle_filled" to R.drawable.ic_cobalt_warning_circle_filled,
            "wheel" to R.drawable.ic_cobalt_wheel,
            "wrench" to R.drawable.ic_cobalt_wrench,
        )
    }
}
