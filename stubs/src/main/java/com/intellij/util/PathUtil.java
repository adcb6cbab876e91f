// Stand-in for the host platform.
package com.intellij.util;

public final class PathUtil {
  private PathUtil() {}

  /** The path with '/' separators. */
  /** The last part of the path (after its last separator). */
  /** The text as a file name: each character a file name can't hold becomes '_'. */
  public static String suggestFileName(String text) {
    return text == null ? "" : text.replaceAll("[/\\\\:*?\"<>|\\s]", "_");
  }

  public static String getFileName(String path) {
    String p = path.replace('\\', '/');
    if (p.endsWith("/") && p.length() > 1) p = p.substring(0, p.length() - 1);
    return p.substring(p.lastIndexOf('/') + 1);
  }

  /** The path without its last part; the empty text when it has no separator. */
  public static String getParentPath(String path) {
    String p = path.replace('\\', '/');
    int slash = p.lastIndexOf('/');
    return slash < 0 ? "" : slash == 0 ? "/" : p.substring(0, slash);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path == null ? null : path.replace('/', java.io.File.separatorChar);
  }

  /** The path of a URL for the user (file:///a/b to /a/b, jar:///a.jar!/ to /a.jar). */
  public static String toPresentableUrl(String url) {
    if (url == null) return null;
    String path = url;
    int sep = path.indexOf("://");
    if (sep >= 0) path = path.substring(sep + 3);
    if (path.endsWith("!/")) path = path.substring(0, path.length() - 2);
    return toSystemDependentName(path);
  }

  public static String getLocalPath(String path) {
    return toPresentableUrl(path);
  }
}
