package com.syvafen.android.util;

public class LogUtil {

  private static final int LOG_PREFIX_LENGTH = 6;

  // Log tags are limited to 23 characters.
  public static String makeLogTag(String str) {
    // The "syvafen:" prefix takes 6 characters. Names longer than 17 characters are cut to 16,
    // giving a 22-character tag.
    if (str.length() > 23 - LOG_PREFIX_LENGTH) {
      return "syvafen:" + str.substring(0, 23 - LOG_PREFIX_LENGTH - 1);
    }

    return "syvafen:" + str;
  }

  /**
   * Don't use this when obfuscating class names!
   */
  public static String makeLogTag(Class<?> cls) {
    return makeLogTag(cls.getSimpleName());
  }
}
