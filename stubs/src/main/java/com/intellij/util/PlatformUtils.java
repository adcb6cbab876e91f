// Stand-in for the host platform.
package com.intellij.util;

public final class PlatformUtils {
  private PlatformUtils() {}

  public static boolean isPyCharm() {
    return getPlatformPrefix().startsWith("Python") || getPlatformPrefix().startsWith("PyCharm");
  }

  public static boolean isRider() {
    return "Rider".equals(getPlatformPrefix());
  }

  /** Whether this is the database product (its platform prefix is "DataGrip"). */
  public static boolean isDataGrip() {
    return "DataGrip".equals(getPlatformPrefix());
  }

  /** The product's prefix, from the system property idea.platform.prefix. */
  public static String getPlatformPrefix() {
    return System.getProperty("idea.platform.prefix", "idea");
  }
}
