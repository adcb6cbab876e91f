// Stand-in for the host platform: the colour of one-pixel dividers.
package com.intellij.openapi.ui;

import com.intellij.ui.JBColor;

import java.awt.Color;

public final class OnePixelDivider {
  public static final Color BACKGROUND = new JBColor(new Color(0xD1D1D1), new Color(0x323232));

  private OnePixelDivider() {}
}
