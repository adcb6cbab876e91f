// Stand-in for the host platform: colours the platform names.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;

import java.awt.Color;

public final class PlatformColors {
  /** The platform's blue (links, values set by the user). */
  public static final Color BLUE = new JBColor(new Color(0x2675BF), new Color(0x589DF6));

  private PlatformColors() {
  }
}
