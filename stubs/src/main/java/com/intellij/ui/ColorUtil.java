// Stand-in for the host platform.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
  private ColorUtil() {}

  public static String toHex(Color c) {
    return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
  }

  public static String toHtmlColor(Color c) {
    return "#" + toHex(c);
  }

  public static Color mix(Color c1, Color c2, double balance) {
    double b = Math.max(0, Math.min(1, balance));
    return new Color((int)Math.round(c1.getRed() * (1 - b) + c2.getRed() * b), (int)Math.round(c1.getGreen() * (1 - b) + c2.getGreen() * b),
                     (int)Math.round(c1.getBlue() * (1 - b) + c2.getBlue() * b), (int)Math.round(c1.getAlpha() * (1 - b) + c2.getAlpha() * b));
  }

  public static Color darker(Color color, int tones) {
    Color c = color;
    for (int i = 0; i < tones; i++) c = c.darker();
    return c;
  }

  public static Color brighter(Color color, int tones) {
    Color c = color;
    for (int i = 0; i < tones; i++) c = c.brighter();
    return c;
  }

  public static Color withAlpha(Color c, double alpha) {
    return new Color(c.getRed(), c.getGreen(), c.getBlue(), (int)Math.round(255 * alpha));
  }

  public static Color fromHex(String hex) {
    String s = hex.startsWith("#") ? hex.substring(1) : hex;
    return new Color(Integer.parseInt(s, 16));
  }
}
