// Stand-in for the host platform.
package com.intellij.uiDesigner.core;

import java.awt.*;
import java.util.HashMap;
import java.util.Map;

/** A grid of rows and columns laid out by a GridBagLayout: each GridConstraints becomes GridBagConstraints. */
public class GridLayoutManager implements LayoutManager2 {
  private final int myRowCount;
  private final int myColumnCount;
  private final Insets myMargin;
  private int myHGap;
  private int myVGap;
  private final GridBagLayout myLayout = new GridBagLayout();
  private final Map<Component, GridConstraints> myConstraints = new HashMap<>();

  public GridLayoutManager(int rowCount, int columnCount) {
    this(rowCount, columnCount, new Insets(0, 0, 0, 0), -1, -1);
  }

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
    this(rowCount, columnCount, margin, hGap, vGap, false, false);
  }

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally,
                           boolean sameSizeVertically) {
    myRowCount = rowCount;
    myColumnCount = columnCount;
    myMargin = margin == null ? new Insets(0, 0, 0, 0) : margin;
    myHGap = hGap < 0 ? 10 : hGap;
    myVGap = vGap < 0 ? 5 : vGap;
  }

  public int getRowCount() {
    return myRowCount;
  }

  public int getColumnCount() {
    return myColumnCount;
  }

  public Insets getMargin() {
    return myMargin;
  }

  public GridConstraints getConstraints(int index) {
    return null;
  }

  public GridConstraints getConstraintsForComponent(Component component) {
    return myConstraints.get(component);
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    GridConstraints c = constraints instanceof GridConstraints g ? g.clone() : new GridConstraints();
    myConstraints.put(comp, c);
    myLayout.addLayoutComponent(comp, toGridBag(c));
  }

  private GridBagConstraints toGridBag(GridConstraints c) {
    GridBagConstraints g = new GridBagConstraints();
    g.gridx = c.getColumn();
    g.gridy = c.getRow();
    g.gridwidth = Math.max(1, c.getColSpan());
    g.gridheight = Math.max(1, c.getRowSpan());
    g.weightx = (c.getHSizePolicy() & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    g.weighty = (c.getVSizePolicy() & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    g.fill = switch (c.getFill()) {
      case GridConstraints.FILL_HORIZONTAL -> GridBagConstraints.HORIZONTAL;
      case GridConstraints.FILL_VERTICAL -> GridBagConstraints.VERTICAL;
      case GridConstraints.FILL_BOTH -> GridBagConstraints.BOTH;
      default -> GridBagConstraints.NONE;
    };
    int a = c.getAnchor();
    boolean n = (a & GridConstraints.ANCHOR_NORTH) != 0, s = (a & GridConstraints.ANCHOR_SOUTH) != 0;
    boolean e = (a & GridConstraints.ANCHOR_EAST) != 0, w = (a & GridConstraints.ANCHOR_WEST) != 0;
    g.anchor = n ? (e ? GridBagConstraints.NORTHEAST : w ? GridBagConstraints.NORTHWEST : GridBagConstraints.NORTH)
             : s ? (e ? GridBagConstraints.SOUTHEAST : w ? GridBagConstraints.SOUTHWEST : GridBagConstraints.SOUTH)
             : e ? GridBagConstraints.EAST : w ? GridBagConstraints.WEST : GridBagConstraints.CENTER;
    int top = c.getRow() == 0 ? myMargin.top : myVGap / 2;
    int left = (c.getColumn() == 0 ? myMargin.left : myHGap / 2) + c.getIndent() * 10;
    int bottom = c.getRow() + c.getRowSpan() >= myRowCount ? myMargin.bottom : myVGap - myVGap / 2;
    int right = c.getColumn() + c.getColSpan() >= myColumnCount ? myMargin.right : myHGap - myHGap / 2;
    g.insets = new Insets(top, left, bottom, right);
    return g;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
    addLayoutComponent(comp, null);
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    myConstraints.remove(comp);
    myLayout.removeLayoutComponent(comp);
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return myLayout.preferredLayoutSize(parent);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return myLayout.minimumLayoutSize(parent);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return myLayout.maximumLayoutSize(target);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
    myLayout.invalidateLayout(target);
  }

  @Override
  public void layoutContainer(Container parent) {
    myLayout.layoutContainer(parent);
  }

  public int getHGap() {
    return myHGap;
  }

  public void setHGap(int hGap) {
    myHGap = hGap;
  }

  public int getVGap() {
    return myVGap;
  }

  public void setVGap(int vGap) {
    myVGap = vGap;
  }
}
