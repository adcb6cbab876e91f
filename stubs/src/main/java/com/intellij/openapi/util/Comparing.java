// Stand-in for the host platform.
package com.intellij.openapi.util;

import java.util.Arrays;
import java.util.Objects;

public final class Comparing {
  private Comparing() {}

  public static boolean equal(Object a, Object b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    if (a instanceof Object[] x && b instanceof Object[] y) return Arrays.deepEquals(x, y);
    return a.equals(b);
  }

  public static boolean equal(String a, String b, boolean caseSensitive) {
    if (a == null || b == null) return a == b;
    return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
  }

  public static boolean strEqual(String a, String b) {
    return Objects.equals(a == null ? "" : a, b == null ? "" : b);
  }

  public static boolean strEqual(String a, String b, boolean caseSensitive) {
    return equal(a == null ? "" : a, b == null ? "" : b, caseSensitive);
  }

  public static <T extends Comparable<? super T>> int compare(T a, T b) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    return a.compareTo(b);
  }

  public static int compare(int a, int b) {
    return Integer.compare(a, b);
  }

  public static int compare(long a, long b) {
    return Long.compare(a, b);
  }

  public static int compare(boolean a, boolean b) {
    return Boolean.compare(a, b);
  }

  public static int compare(double a, double b) {
    return Double.compare(a, b);
  }

  public static int hashcode(Object o) {
    return o == null ? 0 : o.hashCode();
  }
}
