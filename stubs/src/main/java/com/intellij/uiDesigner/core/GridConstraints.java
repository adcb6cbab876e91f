// Stand-in for the host platform.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

/** Where a component sits in a GridLayoutManager: its cell span, anchor, fill and size policies. */
public final class GridConstraints implements Cloneable {
  public static final int FILL_NONE = 0;
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int FILL_BOTH = 3;

  public static final int ANCHOR_CENTER = 0;
  public static final int ANCHOR_NORTH = 1;
  public static final int ANCHOR_SOUTH = 2;
  public static final int ANCHOR_EAST = 4;
  public static final int ANCHOR_WEST = 8;
  public static final int ANCHOR_NORTHEAST = ANCHOR_NORTH | ANCHOR_EAST;
  public static final int ANCHOR_SOUTHEAST = ANCHOR_SOUTH | ANCHOR_EAST;
  public static final int ANCHOR_SOUTHWEST = ANCHOR_SOUTH | ANCHOR_WEST;
  public static final int ANCHOR_NORTHWEST = ANCHOR_NORTH | ANCHOR_WEST;

  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_CAN_SHRINK = 1;
  public static final int SIZEPOLICY_CAN_GROW = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;

  public int myRow;
  public int myColumn;
  public int myRowSpan;
  public int myColSpan;
  public int myAnchor;
  public int myFill;
  public int myHSizePolicy;
  public int myVSizePolicy;
  public final Dimension myMinimumSize;
  public final Dimension myPreferredSize;
  public final Dimension myMaximumSize;
  public int myIndent;

  public GridConstraints() {
    this(0, 0, 1, 1, ANCHOR_CENTER, FILL_NONE, SIZEPOLICY_CAN_GROW | SIZEPOLICY_CAN_SHRINK,
         SIZEPOLICY_CAN_GROW | SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false);
  }

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize, maximumSize, 0, false);
  }

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent, boolean useParentLayout) {
    myRow = row;
    myColumn = column;
    myRowSpan = rowSpan;
    myColSpan = colSpan;
    myAnchor = anchor;
    myFill = fill;
    myHSizePolicy = hSizePolicy;
    myVSizePolicy = vSizePolicy;
    myMinimumSize = minimumSize == null ? new Dimension(-1, -1) : new Dimension(minimumSize);
    myPreferredSize = preferredSize == null ? new Dimension(-1, -1) : new Dimension(preferredSize);
    myMaximumSize = maximumSize == null ? new Dimension(-1, -1) : new Dimension(maximumSize);
    myIndent = indent;
  }

  public int getRow() {
    return myRow;
  }

  public void setRow(int row) {
    myRow = row;
  }

  public int getColumn() {
    return myColumn;
  }

  public void setColumn(int column) {
    myColumn = column;
  }

  public int getRowSpan() {
    return myRowSpan;
  }

  public int getColSpan() {
    return myColSpan;
  }

  public int getAnchor() {
    return myAnchor;
  }

  public void setAnchor(int anchor) {
    myAnchor = anchor;
  }

  public int getFill() {
    return myFill;
  }

  public void setFill(int fill) {
    myFill = fill;
  }

  public int getHSizePolicy() {
    return myHSizePolicy;
  }

  public void setHSizePolicy(int policy) {
    myHSizePolicy = policy;
  }

  public int getVSizePolicy() {
    return myVSizePolicy;
  }

  public void setVSizePolicy(int policy) {
    myVSizePolicy = policy;
  }

  public int getIndent() {
    return myIndent;
  }

  public void setIndent(int indent) {
    myIndent = indent;
  }

  @Override
  public GridConstraints clone() {
    return new GridConstraints(myRow, myColumn, myRowSpan, myColSpan, myAnchor, myFill, myHSizePolicy, myVSizePolicy,
                               myMinimumSize, myPreferredSize, myMaximumSize, myIndent, false);
  }

  private boolean myUseParentLayout;

  public void setColSpan(int colSpan) {
    myColSpan = colSpan;
  }

  public void setRowSpan(int rowSpan) {
    myRowSpan = rowSpan;
  }

  public boolean isUseParentLayout() {
    return myUseParentLayout;
  }

  public void setUseParentLayout(boolean useParentLayout) {
    myUseParentLayout = useParentLayout;
  }
}
