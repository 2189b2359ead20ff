package com.syvafen.android.util;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.exception.ServerException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Utility methods to log exceptions to the Crashlytics service.
 * We ignore a list of exceptions that are too generic and such exceptions can be thrown by a
 * simple user without any harm.
 */
public class CrashlyticsUtils {

  /**
   * Log an exception to be sent to the Crashlytics service, unless it's an exception that we know
   * should be ignored.
   *
   * @param throwable exception that occurred.
   */
  public static void logException(Throwable throwable) {
    // Only the throwable itself is checked, not its cause. A network exception wrapped in another
    // one is still logged.
    if (isNetworkException(throwable)) {
      return;
    }
    Crashlytics.logException(throwable);
  }

  /**
   * Detect if the exception is related to the network.
   */
  public static boolean isNetworkException(Throwable throwable) {
    // instanceof also matches subclasses. A null throwable returns false.
    return  (throwable instanceof ServerException
          || throwable instanceof UnknownHostException
          || throwable instanceof SocketTimeoutException
          || throwable instanceof ConnectException);
  }
}
