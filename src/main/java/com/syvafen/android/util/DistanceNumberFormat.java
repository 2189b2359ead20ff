package com.syvafen.android.util;

import com.syvafen.android.utils.MeasurementSystem;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats a distance with the length unit of a locale's measurement system: "1,234 km" in
 * France's system, "1,234 mi" in the United States'.
 */
public final class DistanceNumberFormat {

    private final NumberFormat mNumberFormat;
    private final MeasurementSystem mMeasurementSystem;

    private DistanceNumberFormat(Locale locale) {
        mNumberFormat = NumberFormat.getIntegerInstance(locale);
        mMeasurementSystem = MeasurementSystem.forLocale(locale);
    }

    public static DistanceNumberFormat getInstance(Locale locale) {
        return new DistanceNumberFormat(locale != null ? locale : Locale.getDefault());
    }

    public MeasurementSystem getMeasurementSystem() {
        return mMeasurementSystem;
    }

    public String format(Number distance) {
        return mNumberFormat.format(distance) + " " + mMeasurementSystem.getLengthUnit().getLabel();
    }
}
