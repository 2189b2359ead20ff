/*
 * Converts between the string illustration names used in JSON and Android drawable resource ids.
 * Deserialization looks the name up in one shared map. Serialization searches that same map in
 * reverse, so both directions always agree on which name belongs to which drawable. Names missing
 * from the map produce a null Int instead of an error. Ids with no matching entry are written out
 * as JSON null.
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

@Keep
internal class IllustrationNameJsonAdapter : JsonDeserializer<Int>, JsonSerializer<Int> {

    /**
     * The return type is Int?, so an unknown name leaves the target field null rather than
     * throwing.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Int? {
        // A null element gives a null key, and map lookup returns null for it. For example
        // "car_parked" yields R.drawable.il_cobalt_car_parked, while "car_unknown" yields null.
        return illustrationMap[json?.asString]
    }

    /**
     * Writes the inverse of deserialize, so a value read from JSON serializes back to the same
     * string.
     */
    override fun serialize(
        src: Int?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Each entry points to a distinct drawable resource, and distinct resources have distinct
        // ids. So a given id matches at most one name, and the first match found is the only one.
        // For example the id of R.drawable.il_cobalt_check becomes "check".
        val name = illustrationMap.findFirstKeyWithValueOrNull(src)
        // A null src, or an id that is not in the map, produces JsonNull instead of an empty or
        // made-up name.
        return if (name != null) {
            JsonPrimitive(name)
        } else {
            JsonNull.INSTANCE
        }
    }

    /**
     * The map lives in the companion object, so it is built once and shared by every adapter
     * instance.
     */
    companion object {
        /**
         * Keys are the exact names that appear in JSON, and matching is case-sensitive. Adding an
         * illustration needs an entry here, or it reads as null and writes as JSON null. Two keys
         * must never point at the same drawable, or the reverse lookup in serialize becomes
         * ambiguous.
         */
        private val illustrationMap = mapOf(
            "car_breakdown_cone" to R.drawable.il_cobalt_car_breakdown_cone,
            "car_breakdown_triangle" to R.drawable.il_cobalt_car_breakdown_triangle,
            "car_parked" to R.drawable.il_cobalt_car_parked,
            "car_parked_ev" to R.drawable.il_cobalt_car_parked_ev,
            "car_view_back" to R.drawable.il_cobalt_car_view_back,
            "car_view_front" to R.drawable.il_cobalt_car_view_front,
            "car_view_side" to R.drawable.il_cobalt_car_view_side,
            "car_with_getaround_logo" to R.drawable.il_cobalt_car_with_getaround_logo,
            "car_with_sparkles" to R.drawable.il_cobalt_car_with_sparkles,
            "character_hanging_car_keys" to R.drawable.il_cobalt_character_hanging_car_keys,
            "character_in_front_of_car_listing" to R.drawable.il_cobalt_character_in_front_of_car_listing,
            "character_in_jeep" to R.drawable.il_cobalt_character_in_jeep,
            "character_inspecting" to R.drawable.il_cobalt_character_inspecting,
            "character_inspecting_car" to R.drawable.il_cobalt_character_inspecting_car,
            "character_lying_on_top_of_car" to R.drawable.il_cobalt_character_lying_on_top_of_car,
            "character_open_car" to R.drawable.il_cobalt_character_open_car,
            "character_sitting_on_car_trunk_dollars" to R.drawable.il_cobalt_character_sitting_on_car_trunk_dollars,
            "character_sitting_on_car_trunk_euros" to R.drawable.il_cobalt_character_sitting_on_car_trunk_euros,
            "character_sitting_on_chair_with_computer" to R.drawable.il_cobalt_character_sitting_on_chair_with_computer,
            "character_walking_away" to R.drawable.il_cobalt_character_walking_away,
            "character_with_car_as_toys" to R.drawable.il_cobalt_character_with_car_as_toys,
            "character_with_luggage" to R.drawable.il_cobalt_character_with_luggage,
            "character_with_signs" to R.drawable.il_cobalt_character_with_signs,
            "character_with_suitcase" to R.drawable.il_cobalt_character_with_suitcase,
            "character_with_two_kids" to R.drawable.il_cobalt_character_with_two_kids,
            "characters_exchanging_keys" to R.drawable.il_cobalt_characters_exchanging_keys,
            "characters_exchanging_keys_in_car_with_luggage" to R.drawable.il_cobalt_characters_exchanging_keys_in_car_with_luggage,
            "characters_in_car_at_parking" to R.drawable.il_cobalt_characters_in_car_at_parking,
            "check" to R.drawable.il_cobalt_check,
            "cityscape" to R.drawable.il_cobalt_cityscape,
            "country_side" to R.drawable.il_cobalt_country_side,
            "fuel_pump" to R.drawable.il_cobalt_fuel_pump,
            "getaround_technician" to R.drawable.il_cobalt_getaround_technician,
            "hand_checking_phone" to R.drawable.il_cobalt_hand_checking_phone,
            "hand_with_car_papers" to R.drawable.il_cobalt_hand_with_car_papers,
            "hand_with_card" to R.drawable.il_cobalt_hand_with_card,
            "hand_with_credit_card" to R.drawable.il_cobalt_hand_with_credit_card,
            "hello" to R.drawable.il_cobalt_hello,
            "hello_headset" to R.drawable.il_cobalt_hello_headset,
            "leave_parking_arrow" to R.drawable.il_cobalt_leave_parking_arrow,
            "leave_parking_sign" to R.drawable.il_cobalt_leave_parking_sign,
            "mileage" to R.drawable.il_cobalt_mileage,
            "moving" to R.drawable.il_cobalt_moving,
            "person_with_giant_phone_diamond" to R.drawable.il_cobalt_person_with_giant_phone_diamond,
            "person_with_giant_phone_pin" to R.drawable.il_cobalt_person_with_giant_phone_pin,
            "phone_bluetooth" to R.drawable.il_cobalt_phone_bluetooth,
            "phone_car" to R.drawable.il_cobalt_phone_car,
            "phone_message" to R.drawable.il_cobalt_phone_message,
            "phone_no_network" to R.drawable.il_cobalt_phone_no_network,
            "phone_no_wifi" to R.drawable.il_cobalt_phone_no_wifi,
            "phone_warning" to R.drawable.il_cobalt_phone_warning,
            "phone_wifi" to R.drawable.il_cobalt_phone_wifi,
            "street_side_parking" to R.drawable.il_cobalt_street_side_parking,
            "technician_working_on_car" to R.drawable.il_cobalt_technician_working_on_car,
            "trainstation" to R.drawable.il_cobalt_trainstation,
            "two_characters_with_a_dog" to R.drawable.il_cobalt_two_characters_with_a_dog,
            "two_kids" to R.drawable.il_cobalt_two_kids,
        )
    }
}
