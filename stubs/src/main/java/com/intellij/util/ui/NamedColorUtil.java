// Stand-in for the host platform: the look and feel's named colours.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public final class NamedColorUtil {
  private NamedColorUtil() {}

  private static Color named(String key, Color fallback) {
    Color c = UIManager.getColor(key);
    return c != null ? c : fallback;
  }

  public static Color getErrorForeground() {
    return new Color(0xC7222D);
  }

  public static Color getInactiveTextColor() {
    return named("Label.disabledForeground", Color.GRAY);
  }

  public static Color getListSelectionForeground(boolean focused) {
    return named("List.selectionForeground", Color.WHITE);
  }

  public static Color getBoundsColor() {
    return named("Borders.color", new Color(0xD1D1D1));
  }
}
