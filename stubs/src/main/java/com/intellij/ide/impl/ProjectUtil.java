// Stand-in for the host platform.
package com.intellij.ide.impl;

/** Where new projects go by default. */
public final class ProjectUtil {
  private ProjectUtil() {
  }

  /** The default folder of projects: the user's home folder. */
  public static String getBaseDir() {
    return System.getProperty("user.home");
  }
}
