// Stand-in for the host platform.
package com.intellij.util.system;

import java.util.Locale;

/** The operating system family, from the os.name property. */
public enum OS {
  Windows, macOS, Linux, FreeBSD, Other;

  public static final OS CURRENT = fromString(System.getProperty("os.name"));

  public static OS fromString(String name) {
    String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
    if (n.startsWith("windows")) return Windows;
    if (n.startsWith("mac")) return macOS;
    if (n.startsWith("linux")) return Linux;
    if (n.startsWith("freebsd")) return FreeBSD;
    return Other;
  }
}
