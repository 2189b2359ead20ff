/*
 * Stand-in for the Logmatic log-shipping library's io.logmatic.android.Logger (not served by Maven
 * Central). It ships nothing: each message and its fields are written to logcat.
 */
package io.logmatic.android;

import android.util.Log;

import java.util.Map;

public class Logger {

  private final String tag;

  public Logger(String tag) {
    this.tag = tag;
  }

  public void i(String message, Map<String, Object> values) {
    Log.i(tag, message + " " + values);
  }

  public void d(String message, Map<String, Object> values) {
    Log.d(tag, message + " " + values);
  }

  public void e(String message, Map<String, Object> values) {
    Log.e(tag, message + " " + values);
  }
}
