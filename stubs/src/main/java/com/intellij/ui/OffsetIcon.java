// Stand-in for the host platform: an icon painted after a blank of the offset's width (nested items in a list).
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class OffsetIcon implements Icon {
  private final int myOffset;
  private final Icon myIcon;

  public OffsetIcon(int offset, Icon icon) {
    myOffset = offset;
    myIcon = icon;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    myIcon.paintIcon(c, g, x + myOffset, y);
  }

  @Override
  public int getIconWidth() {
    return myOffset + myIcon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return myIcon.getIconHeight();
  }
}
