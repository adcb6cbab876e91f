// Stand-in for the host platform.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

/** Style and color of a fragment of a colored renderer. */
public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, null);
  public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes(Font.ITALIC, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.GRAY);

  private final int style;
  private final Color fgColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    this.style = style;
    this.fgColor = fgColor;
  }

  public int getFontStyle() {
    return style;
  }

  public Color getFgColor() {
    return fgColor;
  }
}
