// Stand-in for the host platform.
package com.intellij.util;

/** Path string helpers. */
public final class PathUtilRt {
  private PathUtilRt() {}

  /** The path up to its last separator ('/' or '\\'; the root stays "/"), or "" when it has none. */
  public static String getParentPath(String path) {
    int end = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    if (end < 0) return "";
    return end == 0 ? path.substring(0, 1) : path.substring(0, end);
  }

  /** The last part of the path (after its last separator). */
  public static String getFileName(String path) {
    return PathUtil.getFileName(path);
  }
}
