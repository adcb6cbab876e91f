// Stand-in for the host platform.
package com.intellij.openapi.util.io;

import java.nio.file.Path;

public final class FileUtil {
  private FileUtil() {}

  /** The path with '/' separators. */
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** The path with this system's separators. */
  public static String toSystemDependentName(String path) {
    return path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
  }

  /** Whether the two paths name the same file once normalized; two nulls are equal. */
  /** The path relative to the base, with the separator; null when it is not below the base. */
  public static String getRelativePath(String basePath, String filePath, char separator) {
    java.nio.file.Path base = java.nio.file.Path.of(basePath).toAbsolutePath().normalize();
    java.nio.file.Path file = java.nio.file.Path.of(filePath).toAbsolutePath().normalize();
    if (!file.startsWith(base)) return null;
    return base.relativize(file).toString().replace(java.io.File.separatorChar, separator);
  }

  public static boolean pathsEqual(String path1, String path2) {
    if (path1 == null || path2 == null) return path1 == path2;
    return Path.of(path1).toAbsolutePath().normalize().equals(Path.of(path2).toAbsolutePath().normalize());
  }
}
