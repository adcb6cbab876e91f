// Stand-in for the host platform: accessible names.
package com.intellij.util.ui.accessibility;

public final class AccessibleContextUtil {
  private AccessibleContextUtil() {}

  public static String combineAccessibleStrings(String s1, String s2) {
    if (s1 == null || s1.isEmpty()) return s2;
    if (s2 == null || s2.isEmpty()) return s1;
    return s1 + " " + s2;
  }

  public static String combineAccessibleStrings(String s1, String separator, String s2) {
    if (s1 == null || s1.isEmpty()) return s2;
    if (s2 == null || s2.isEmpty()) return s1;
    return s1 + separator + s2;
  }
}
