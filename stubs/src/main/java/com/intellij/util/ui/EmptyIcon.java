// Stand-in for the host platform.
package com.intellij.util.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** An icon of a size that paints nothing. */
public final class EmptyIcon implements Icon {
  public static final Icon ICON_0 = new EmptyIcon(0, 0);
  public static final Icon ICON_16 = new EmptyIcon(16, 16);
  public static final Icon ICON_18 = new EmptyIcon(18, 18);

  private final int myWidth;
  private final int myHeight;

  private EmptyIcon(int width, int height) {
    myWidth = width;
    myHeight = height;
  }

  public static EmptyIcon create(int size) {
    return new EmptyIcon(size, size);
  }

  public static EmptyIcon create(int width, int height) {
    return new EmptyIcon(width, height);
  }

  public static EmptyIcon create(Icon base) {
    return new EmptyIcon(base.getIconWidth(), base.getIconHeight());
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  @Override
  public int getIconWidth() {
    return myWidth;
  }

  @Override
  public int getIconHeight() {
    return myHeight;
  }
}
