// Stand-in for the host platform.
package com.intellij.openapi.util.text;

/** String helpers. */
public final class Strings {
  private Strings() {}

  public static String join(java.util.Collection<String> strings, String separator) {
    return String.join(separator, strings);
  }

  /** Null for a null or empty string, else the string. */
  public static String nullize(String s) {
    return s == null || s.isEmpty() ? null : s;
  }

  /** Null for a null or empty string (or a blank one, when asked), else the string. */
  /** Null for an empty text or one equal to the default. */
  public static String nullize(String s, String defaultValue) {
    return s == null || s.isEmpty() || s.equals(defaultValue) ? null : s;
  }

  public static String nullize(String s, boolean nullizeSpaces) {
    return s == null || (nullizeSpaces ? s.isBlank() : s.isEmpty()) ? null : s;
  }

  /** Whether both are the very same string object (or both null). */
  public static boolean areSameInstance(String s1, String s2) {
    return s1 == s2;
  }
}
