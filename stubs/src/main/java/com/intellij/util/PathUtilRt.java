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

  /** Whether the name can name a file: not empty, not "." or "..", no path separator; strictly, none of the characters some systems refuse. */
  public static boolean isValidFileName(String name, boolean strict) {
    if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) return false;
    for (char c : name.toCharArray()) {
      if (c == '/' || c == '\\' || c == 0 || strict && (c < 32 || "<>:\"|?*".indexOf(c) >= 0)) return false;
    }
    return true;
  }
}
