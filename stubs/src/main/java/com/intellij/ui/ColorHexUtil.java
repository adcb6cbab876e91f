// Stand-in for the host platform: colours as hex strings.
package com.intellij.ui;

import java.awt.Color;

public final class ColorHexUtil {
  private ColorHexUtil() {}

  /** The colour of "RRGGBB", "#RRGGBB" or "RRGGBBAA", or null when the text is none of them. */
  public static Color fromHexOrNull(String str) {
    if (str == null) return null;
    String s = str.startsWith("#") ? str.substring(1) : str.startsWith("0x") ? str.substring(2) : str;
    try {
      if (s.length() == 6) return new Color(Integer.parseInt(s, 16));
      if (s.length() == 8) {
        long v = Long.parseLong(s, 16);
        return new Color((int)(v >> 24) & 0xFF, (int)(v >> 16) & 0xFF, (int)(v >> 8) & 0xFF, (int)v & 0xFF);
      }
      if (s.length() == 3) {
        int r = Integer.parseInt(s.substring(0, 1), 16), g = Integer.parseInt(s.substring(1, 2), 16), b = Integer.parseInt(s.substring(2, 3), 16);
        return new Color(r * 17, g * 17, b * 17);
      }
    }
    catch (NumberFormatException ignored) {
    }
    return null;
  }

  public static Color fromHex(String str) {
    Color c = fromHexOrNull(str);
    if (c == null) throw new IllegalArgumentException("not a colour: " + str);
    return c;
  }

  public static String toHex(Color c) {
    return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
  }
}
