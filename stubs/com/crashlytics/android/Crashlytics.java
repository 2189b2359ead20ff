/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.android.Crashlytics), a crash-reporting service
 * that Maven Central does not serve. It keeps the called members only and writes to logcat instead of
 * sending anything to the vendor.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

  private static final String TAG = "Crashlytics";

  private Crashlytics() {
  }

  public static void log(String message) {
    Log.i(TAG, String.valueOf(message));
  }

  public static void log(int priority, String tag, String message) {
    Log.println(priority, tag == null ? TAG : tag, String.valueOf(message));
  }

  public static void logException(Throwable throwable) {
    Log.e(TAG, "Non-fatal exception", throwable);
  }

  public static void setLong(String key, long value) {
    Log.i(TAG, key + " = " + value);
  }
}
