// Stand-in for the host platform.
package com.intellij.openapi.util.io;

public final class OSAgnosticPathUtil {
  private OSAgnosticPathUtil() {}

  /** Whether the path is absolute on Unix (/...) or on Windows (C:\..., C:/..., \\server\...). */
  public static boolean isAbsolute(String path) {
    return path.startsWith("/") || path.startsWith("\\\\") || path.matches("^[a-zA-Z]:[/\\\\].*");
  }
}
