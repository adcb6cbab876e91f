// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.UIManager;
import java.awt.Color;

public class JBColor extends Color {
  private Color darkColor;

  public JBColor(int rgb, int darkRgb) {
    super(rgb);
    darkColor = new Color(darkRgb);
  }

  /** The colour of the dark themes. */
  public Color getDarkVariant() {
    return darkColor != null ? darkColor : this;
  }

  public static final JBColor RED = new JBColor(Color.RED, Color.RED);
  public static final JBColor red = RED;
  public static final JBColor GRAY = new JBColor(Color.GRAY, Color.GRAY);
  public static final JBColor gray = GRAY;
  public static final JBColor LIGHT_GRAY = new JBColor(Color.LIGHT_GRAY, Color.LIGHT_GRAY);
  public static final JBColor ORANGE = new JBColor(Color.ORANGE, Color.ORANGE);
  public static final JBColor GREEN = new JBColor(Color.GREEN, Color.GREEN);
  public static final JBColor PINK = new JBColor(Color.PINK, Color.PINK);
  public static final JBColor BLUE = new JBColor(Color.BLUE, Color.BLUE);
  public static final JBColor WHITE = new JBColor(Color.WHITE, Color.WHITE);
  public static final JBColor BLACK = new JBColor(Color.BLACK, Color.BLACK);
  public static final JBColor YELLOW = new JBColor(Color.YELLOW, Color.YELLOW);

  /** The light-theme colour (the stand-in's look and feel is light). */
  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
    darkColor = dark;
  }

  public static Color border() {
    return namedColor("Borders.color", new Color(0xD1D1D1));
  }

  public static Color background() {
    return namedColor("Panel.background", Color.WHITE);
  }

  public static Color foreground() {
    return namedColor("Label.foreground", Color.BLACK);
  }

  /** Whether the look and feel is light. */
  public static boolean isBright() {
    return true;
  }

  /** The look and feel's color of that key, else the default. */
  public static Color namedColor(String propertyName) {
    return namedColor(propertyName, Color.WHITE);
  }

  public static Color namedColor(String propertyName, Color defaultColor) {
    Color color = UIManager.getColor(propertyName);
    return color != null ? color : defaultColor;
  }
}
