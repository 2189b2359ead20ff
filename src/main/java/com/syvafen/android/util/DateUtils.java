/*
 * Formats dates for display in a user's locale and compares dates by calendar day or elapsed
 * minutes. From API 18 on, the formatters ask the platform for the locale's best pattern for a
 * skeleton such as "dd/MM/yyyy". On older versions they fall back to the locale's short or medium
 * formats, or to the raw pattern. The comparisons use Calendar instances in the default time zone.
 */
package com.syvafen.android.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

  public static String formatLocaleDateTime(Context context, Date date) {
    DateFormat dateFormat;
    DateFormat timeFormat;
    // The locale comes from the context's resource configuration.
    Locale locale = getLocale(context);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale,
          "dd/MM/yyyy");
      dateFormat = new SimpleDateFormat(pattern);
      String timePattern = android.text.format.DateFormat.getBestDateTimePattern(locale,
          "HH:mm");
      timeFormat = new SimpleDateFormat(timePattern);
    } else {
      dateFormat = java.text.DateFormat.getDateInstance(DateFormat.SHORT, locale);
      timeFormat = java.text.DateFormat.getTimeInstance(DateFormat.SHORT, locale);
    }

    // Date and time are joined with a single space.
    return dateFormat.format(date) + " " + timeFormat.format(date);
  }

  public static String formatLocaleDate(Context context, Date date, String datePattern) {
    DateFormat dateFormat;
    Locale locale = getLocale(context);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      String pattern =
          android.text.format.DateFormat.getBestDateTimePattern(locale, datePattern);
      dateFormat = new SimpleDateFormat(pattern);
    } else {
      // Before API 18 the caller's pattern is used as given, with no adaptation to the locale.
      dateFormat = new SimpleDateFormat(datePattern);
    }

    return dateFormat.format(date);
  }

  @NonNull private static Locale getLocale(Context context) {
    Locale locale;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // From API 24 the configuration holds a locale list; its first entry is the primary locale.
      locale = context.getResources().getConfiguration().getLocales().get(0);
    } else {
      locale = context.getResources().getConfiguration().locale;
    }
    return locale;
  }

  public static String formatLocaleLongDate(Context context, Date date) {
    DateFormat dateFormat;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // This formatter uses Locale.getDefault() rather than the locale from the context.
      String pattern =
          android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(),
              "EEE d MMM yyyy");
      dateFormat = new SimpleDateFormat(pattern);
    } else {
      dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
    }

    return dateFormat.format(date);
  }

  public static String formatLocaleTime(Context context, Date date) {
    // The pattern comes from the context, so it follows the device's 12 or 24 hour setting.
    return android.text.format.DateFormat.getTimeFormat(context).format(date);
  }

  public static boolean isSameDay(Date date1, Date date2) {
    Calendar cal1 = Calendar.getInstance();
    Calendar cal2 = Calendar.getInstance();
    cal1.setTime(date1);
    cal2.setTime(date2);

    // Two dates are the same day only when both year and day-of-year match, so two moments a
    // minute apart across midnight give false.
    return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
  }

  /**
   * Counts calendar days between two dates in either order. Across years, each year is counted as
   * 365 days: with a year difference of 1, day 360 and then day 5 give 365 + 5 - 360 = 10.
   */
  public static int daysOfYearsBetween(Date date1, Date date2) {
    Calendar cal1 = Calendar.getInstance();
    Calendar cal2 = Calendar.getInstance();
    cal1.setTime(date1);
    cal2.setTime(date2);
    // Within one year the result is the absolute difference of day-of-year; for example, day 10
    // and day 45 give 35.
    if (cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)) {
      return Math.abs(cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR));
    }
    // TODO Does not handle years for compute with leaping years.
    return Math.abs((cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR)) * 365
        + cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR));
  }

  public static int minutesBetween(Date date1, Date date2) {
    // Integer division truncates, so a gap of 119 seconds gives 1 minute; swapping the arguments
    // gives the same result.
    return Math.abs((int) ((date1.getTime() - date2.getTime()) / 60000));
  }
}
