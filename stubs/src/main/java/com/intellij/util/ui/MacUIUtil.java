// Stand-in for the host platform.
package com.intellij.util.ui;

/** Facts of the macOS look. */
public final class MacUIUtil {
  /** Whether Java2D draws through Quartz (the property apple.awt.graphics.UseQuartz, as on macOS). */
  public static final boolean USE_QUARTZ = Boolean.getBoolean("apple.awt.graphics.UseQuartz");

  private MacUIUtil() {
  }
}
