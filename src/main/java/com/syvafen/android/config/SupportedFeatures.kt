/*
 * Holds a fixed list of feature identifiers and exposes them to callers as one comma-joined
 * string. The list is joined once, when the companion object is initialized, so every call to the
 * getter returns the same precomputed string in the list's order.
 */
package com.syvafen.android.config

class SupportedFeatures {

    companion object {
        /**
         * The joined value has no spaces, for example "in_app_updates,new_search_filters,...".
         * Nothing removes duplicates, so a name entered twice would appear twice in the output,
         * and a name missing here is simply absent from the string.
         */
        private val supportedFeatures =
            listOf(
                    "in_app_updates",
                    "new_search_filters",
                    "secondary_drivers_acceptation_banner",
                    "fleet_segmentation_education",
                    "native_roadside_assistance_page",
                    "split_navigation",
                    "filters_as_pills",
                    "ixsafen_dynamic_sdk_token",
                    "distance_plan_upgrade",
                    "checkin_checkout_as_flow",
                    "add_trip_photos",
                    "optional_security_deposit_section",
                    "mobile_driver_agreement",
                    "big_info_cards",
                    "face_verification",
                    "text_component",
                    "cleanliness_agreement_labels",
                    "cobalt_chat",
                    "cobalt_chat_v2",
                    "bottom_sheet",
                    "note_with_links",
                    "without_price_info_title",
                    "new_exterior_inspection",
                    "ncf_bifurcation_step",
                    "cobalt_stack",
                    "location_info_marker_style_variants",
                    "car_info_icon_name",
                    "display_banner_without_color",
                    "illustration_no_network",
                    "ncf_smart_pricing",
                    "cobalt_rental_summary",
                    "new_open_driver_banner",
                    "cobalt_callout",
                    "live_fuel_level",
                    "vulog_ble",
                    "vetting_flow_v2",
                    "cobalt_illustrations_v2",
                    "interior_inspection_front_back",
                    "owner_car_checklist",
                    "getaround_connect_owner_ble",
                    "info_banner_icon_name",
                    "car_info_price_naming",
                    "rebook_car",
                    "getaround_connect_ble",
                    "time_format",
                    "predictive_tolling_guide",
                    "supply_ncf_us",
                    "trip_duration_display_us",
                    "checkout_damage_declaration",
                    "cache_optional_links",
                    "native_rental_extension",
                    "hide_key_exchange_for_us_owner",
                    "cobalt_browser",
                    "vetting_motion_capture",
                    "valet_parking",
                    "rebook_car_url",
                    "rideshare_integration_uber",
                    "cobalt_button_group",
                    "early_add_payment_method_booking_flow",
                    "rideshare_early_payment_method_booking_flow",
                    "valet_parking_lock",
                    "face_verification_request"
                )
                .joinToString(",")
        /**
         * Lets Java callers write SupportedFeatures.getSupportedFeatures() instead of going
         * through the Companion instance.
         */
        @JvmStatic
        fun getSupportedFeatures(): String {
            // Returns the cached string, so no joining or allocation happens per call.
            return supportedFeatures
        }
    }
}
