// Stand-in for the host platform: look and feel facts.
package com.intellij.util.ui;

public final class StartupUiUtil {
  private StartupUiUtil() {}

  /** Whether the look and feel is a dark one (the stand-in's is light). */
  public static boolean isUnderDarcula() {
    return false;
  }
}
