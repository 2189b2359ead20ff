package com.syvafen.android.utils

import java.util.Locale
import kotlin.math.roundToInt

/**
 * The units distances and fuel are shown in. The United States and the United Kingdom count in
 * miles; everyone else in kilometres and litres.
 */
enum class MeasurementSystem(val lengthUnit: LengthUnit, val volumeUnit: VolumeUnit) {
    SI(LengthUnit.KILOMETER, VolumeUnit.LITER),
    IMPERIAL(LengthUnit.MILE, VolumeUnit.GALLON);

    enum class LengthUnit(val label: String, private val kilometers: Double) {
        KILOMETER("km", 1.0),
        MILE("mi", 1.609344);

        /** A distance in kilometres, in this unit, rounded. */
        fun kmToLocaleUnit(km: Double): Int = (km / kilometers).roundToInt()
    }

    enum class VolumeUnit(val label: String) {
        LITER("L"),
        GALLON("gal")
    }

    companion object {
        private val IMPERIAL_COUNTRIES = setOf("US", "GB")

        @JvmStatic
        fun forLocale(locale: Locale): MeasurementSystem =
            if (locale.country.uppercase(Locale.ROOT) in IMPERIAL_COUNTRIES) IMPERIAL else SI

        /** For a language tag such as "en-US"; a missing tag gives the device's locale's system. */
        @JvmStatic
        fun forLocale(languageTag: String?): MeasurementSystem =
            forLocale(if (languageTag.isNullOrEmpty()) Locale.getDefault() else Locale.forLanguageTag(languageTag))
    }
}
