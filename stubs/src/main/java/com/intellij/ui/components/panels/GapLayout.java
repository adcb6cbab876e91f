// Stand-in for the host platform: the common part of HorizontalLayout and VerticalLayout.
package com.intellij.ui.components.panels;

import java.awt.*;

/** Lays the visible components out in a row or a column at their preferred sizes, with a gap between them. */
abstract class GapLayout implements LayoutManager2 {
  private final int myGap;
  private final boolean myHorizontal;

  GapLayout(int gap, boolean horizontal) {
    myGap = gap;
    myHorizontal = horizontal;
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
    int along = 0, across = 0, n = 0;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
      along += myHorizontal ? d.width : d.height;
      across = Math.max(across, myHorizontal ? d.height : d.width);
      n++;
    }
    along += Math.max(0, n - 1) * myGap;
    return myHorizontal ? new Dimension(along + in.left + in.right, across + in.top + in.bottom)
                        : new Dimension(across + in.left + in.right, along + in.top + in.bottom);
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
    return myHorizontal ? 0.5f : 0;
  }

  @Override
  public void invalidateLayout(Container target) {
  }

  /** A row centres each component vertically; a column makes each as wide as the container. */
  @Override
  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int pos = myHorizontal ? in.left : in.top;
    int width = parent.getWidth() - in.left - in.right, height = parent.getHeight() - in.top - in.bottom;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible()) continue;
      Dimension d = c.getPreferredSize();
      if (myHorizontal) {
        int h = Math.min(d.height, height);
        c.setBounds(pos, in.top + (height - h) / 2, d.width, h);
        pos += d.width + myGap;
      }
      else {
        c.setBounds(in.left, pos, width, d.height);
        pos += d.height + myGap;
      }
    }
  }
}
