// Stand-in for the host platform: a tree control made of icons.
package com.intellij.ui.tree.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class DefaultControl implements Control {
  private final Icon myExpanded;
  private final Icon myCollapsed;

  public DefaultControl(Icon expanded, Icon collapsed, Icon expandedSelected, Icon collapsedSelected) {
    myExpanded = expanded;
    myCollapsed = collapsed;
  }

  @Override
  public int getWidth() {
    return Math.max(myExpanded.getIconWidth(), myCollapsed.getIconWidth());
  }

  @Override
  public int getHeight() {
    return Math.max(myExpanded.getIconHeight(), myCollapsed.getIconHeight());
  }

  @Override
  public void paint(Component c, Graphics g, int x, int y, int width, int height, boolean expanded, boolean selected) {
    (expanded ? myExpanded : myCollapsed).paintIcon(c, g, x, y);
  }
}
