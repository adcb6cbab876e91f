// Stand-in for the host platform: the border around tabs.
package com.intellij.ui.tabs;

import javax.swing.border.Border;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

public class JBTabsBorder implements Border {
  protected final JBTabs tabs;

  public JBTabsBorder(JBTabs tabs) {
    this.tabs = tabs;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {}

  @Override
  public Insets getBorderInsets(Component c) {
    return new Insets(0, 0, 0, 0);
  }

  @Override
  public boolean isBorderOpaque() {
    return false;
  }
}
