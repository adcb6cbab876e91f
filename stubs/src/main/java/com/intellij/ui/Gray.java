// Stand-in for the host platform: shades of gray.
package com.intellij.ui;

import java.awt.Color;

public final class Gray extends Color {
  public static final Gray TRANSPARENT = new Gray(0, 0);
  public static final Gray _100 = new Gray(100, 255);
  public static final Gray _200 = new Gray(200, 255);
  public static final Gray _240 = new Gray(240, 255);

  private Gray(int level, int alpha) {
    super(level, level, level, alpha);
  }

  public static Gray get(int level) {
    return new Gray(level, 255);
  }

  public Color withAlpha(int alpha) {
    return new Color(getRed(), getGreen(), getBlue(), alpha);
  }
}
