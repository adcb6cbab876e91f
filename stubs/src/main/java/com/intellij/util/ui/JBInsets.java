// Stand-in for the host platform: insets at scale 1.
package com.intellij.util.ui;

import java.awt.Insets;
import java.awt.Rectangle;

public class JBInsets extends Insets {
  public JBInsets(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
  }

  public JBInsets(int all) {
    this(all, all, all, all);
  }

  public static JBInsets create(int top, int left) {
    return new JBInsets(top, left, top, left);
  }

  public static JBInsets emptyInsets() {
    return new JBInsets(0, 0, 0, 0);
  }

  public static void removeFrom(Rectangle rectangle, Insets insets) {
    if (insets == null) return;
    rectangle.x += insets.left;
    rectangle.y += insets.top;
    rectangle.width -= insets.left + insets.right;
    rectangle.height -= insets.top + insets.bottom;
  }

  public static void addTo(Rectangle rectangle, Insets insets) {
    if (insets == null) return;
    rectangle.x -= insets.left;
    rectangle.y -= insets.top;
    rectangle.width += insets.left + insets.right;
    rectangle.height += insets.top + insets.bottom;
  }

  public Insets getUnscaled() {
    return new Insets(top, left, bottom, right);
  }
}
