// Stand-in for the host platform.
package com.intellij.ui.components.panels;

import java.awt.*;

/** Lays components out left to right at their preferred sizes, with a gap between them, centered vertically. */
public class HorizontalLayout implements LayoutManager2 {
  private final int myGap;

  public HorizontalLayout(int gap) {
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
      w += d.width;
      h = Math.max(h, d.height);
      n++;
    }
    return new Dimension(w + Math.max(0, n - 1) * myGap + in.left + in.right, h + in.top + in.bottom);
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
  public float getLayoutAlignmentX(Container target) {
    return 0;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int x = in.left;
    int height = parent.getHeight() - in.top - in.bottom;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      int h = Math.min(d.height, height);
      c.setBounds(x, in.top + (height - h) / 2, d.width, h);
      x += d.width + myGap;
    }
  }
}
