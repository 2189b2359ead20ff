package com.syvafen.android.util;

public class LogUtil {

  private static final int LOG_PREFIX_LENGTH = 8;

  // Log tags are limited to 23 characters.
  public static String makeLogTag(String str) {
    // The "syvafen:" prefix takes 8 characters. Names longer than 15 characters are cut to 14,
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
