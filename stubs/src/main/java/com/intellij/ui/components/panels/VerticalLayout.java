// Stand-in for the host platform.
package com.intellij.ui.components.panels;

import java.awt.*;

/** Lays components out top to bottom, each as wide as the container, with a gap between them. */
public class VerticalLayout implements LayoutManager2 {
  public static final String TOP = "TOP";
  public static final String CENTER = "CENTER";
  public static final String BOTTOM = "BOTTOM";
  public static final int FILL = -1;

  private final int myGap;

  public VerticalLayout(int gap) {
    myGap = gap;
  }

  public VerticalLayout(int gap, int alignment) {
    myGap = gap;
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  private Dimension size(Container parent, boolean preferred) {
    Insets in = parent.getInsets();
    int w = 0, h = 0, n = 0;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
      w = Math.max(w, d.width);
      h += d.height;
      n++;
    }
    return new Dimension(w + in.left + in.right, h + Math.max(0, n - 1) * myGap + in.top + in.bottom);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, true);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, false);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int y = in.top, w = parent.getWidth() - in.left - in.right;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      int h = c.getPreferredSize().height;
      c.setBounds(in.left, y, w, h);
      y += h + myGap;
    }
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0;
  }

  @Override
  public void invalidateLayout(Container target) {
  }
}
