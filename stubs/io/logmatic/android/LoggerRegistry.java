/*
 * Stand-in for the Logmatic log-shipping library's io.logmatic.android.LoggerRegistry (not served by
 * Maven Central): hands out the default logger, here one that writes to logcat.
 */
package io.logmatic.android;

public final class LoggerRegistry {

  private static final Logger DEFAULT_LOGGER = new Logger("Logmatic");

  private LoggerRegistry() {
  }

  public static Logger getDefaultLogger() {
    return DEFAULT_LOGGER;
  }
}
