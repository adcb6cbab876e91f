// Stand-in for the host platform.
package com.intellij.util;

public final class PathUtil {
  private PathUtil() {}

  /** The path with '/' separators. */
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }
}
