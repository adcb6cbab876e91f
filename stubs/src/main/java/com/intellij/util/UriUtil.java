// Stand-in for the host platform.
package com.intellij.util;

/** URI text helpers. */
public final class UriUtil {
  private UriUtil() {}

  public static String trimTrailingSlashes(String url) {
    int end = url.length();
    while (end > 0 && url.charAt(end - 1) == '/') end--;
    return url.substring(0, end);
  }
}
