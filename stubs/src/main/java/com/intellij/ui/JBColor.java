// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.UIManager;
import java.awt.Color;

public class JBColor extends Color {
  public JBColor(int rgb, int darkRgb) {
    super(rgb);
  }

  /** The look and feel's color of that key, else the default. */
  public static Color namedColor(String propertyName, Color defaultColor) {
    Color color = UIManager.getColor(propertyName);
    return color != null ? color : defaultColor;
  }
}
