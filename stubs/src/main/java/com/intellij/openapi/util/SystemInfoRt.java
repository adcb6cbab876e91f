// Stand-in for the host platform.
package com.intellij.openapi.util;

import com.intellij.util.system.OS;

public final class SystemInfoRt {
  public static final boolean isWindows = OS.CURRENT == OS.Windows;
  public static final boolean isMac = OS.CURRENT == OS.macOS;
  public static final boolean isLinux = OS.CURRENT == OS.Linux;
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;

  private SystemInfoRt() {}
}
