// Stand-in for the host platform: an icon that is a square of a colour.
package com.intellij.util.ui;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class ColorIcon implements Icon {
  private final int myWidth;
  private final int myHeight;
  private final Color myColor;

  public ColorIcon(int size, Color color) {
    this(size, size, color);
  }

  public ColorIcon(int width, int height, Color color) {
    myWidth = width;
    myHeight = height;
    myColor = color;
  }

  public Color getIconColor() {
    return myColor;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(myColor);
    g.fillRect(x, y, myWidth, myHeight);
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
