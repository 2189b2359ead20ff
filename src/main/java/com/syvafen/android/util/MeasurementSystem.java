/*
 * Holds two fixed instances, kilometres and miles, each with a space separator, and picks one from
 * a locale's country.
 */
package com.syvafen.android.util;

import java.util.Locale;

public final class MeasurementSystem {
  public static final MeasurementSystem SI = createConstant(0, "km", " ");
  public static final MeasurementSystem IMPERIAL = createConstant(1, "mi", " ");

  private int mId;
  private String mLabel;
  private String mSeparator;

  public static MeasurementSystem forLocale(Locale locale) {
    // Only a locale whose country equals Locale.UK's country, "GB", gets IMPERIAL; every other
    // country gets SI.
    return locale.getCountry().equals(Locale.UK.getCountry()) ? IMPERIAL : SI;
  }

  private static MeasurementSystem createConstant(int id, String label, String separator) {
    MeasurementSystem sMeasurementSystem = new MeasurementSystem();
    sMeasurementSystem.mId = id;
    sMeasurementSystem.mLabel = label;
    sMeasurementSystem.mSeparator = separator;
    return sMeasurementSystem;
  }

  public String getLabel() {
    return mLabel;
  }

  public String getSeparator() {
    return mSeparator;
  }
}
