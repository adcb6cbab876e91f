// Stand-in for the host platform: borders.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Insets;

public final class IdeBorderFactory {
  private IdeBorderFactory() {}

  public static Border createBorder() {
    return createBorder(SideBorder.ALL);
  }

  public static Border createBorder(int borders) {
    return new SideBorder(JBColor.border(), borders);
  }

  public static Border createBorder(Color color, int borders) {
    return new SideBorder(color, borders);
  }

  public static Border createEmptyBorder(Insets insets) {
    return BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
  }

  public static Border createEmptyBorder(int thickness) {
    return BorderFactory.createEmptyBorder(thickness, thickness, thickness, thickness);
  }

  public static Border createTitledBorder(String title) {
    return BorderFactory.createTitledBorder(title);
  }

  public static Border createTitledBorder(String title, boolean hasIndent) {
    return BorderFactory.createTitledBorder(title);
  }
}
