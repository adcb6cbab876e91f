// Stand-in for the host platform.
package com.intellij.util;

public final class PlatformUtils {
  private PlatformUtils() {}

  /** The product's prefix, from the system property idea.platform.prefix. */
  public static String getPlatformPrefix() {
    return System.getProperty("idea.platform.prefix", "idea");
  }
}
