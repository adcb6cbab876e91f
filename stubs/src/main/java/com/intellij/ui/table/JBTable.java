// Stand-in for the host platform: a table that stretches to its viewport and shows a text while it is empty.
package com.intellij.ui.table;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import java.awt.Dimension;

public class JBTable extends JTable implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText(this);
  private boolean myStriped;
  private int myVisibleRowCount = 8;

  public JBTable() {
    this(new DefaultTableModel());
  }

  public JBTable(TableModel model) {
    super(model);
    setFillsViewportHeight(true);
  }

  @Override
  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public void setStriped(boolean striped) {
    myStriped = striped;
  }

  public boolean getStriped() {
    return myStriped;
  }

  public void setShowColumns(boolean value) {
    if (!value) setTableHeader(null);
  }

  public void setVisibleRowCount(int count) {
    myVisibleRowCount = count;
  }

  public int getVisibleRowCount() {
    return myVisibleRowCount;
  }

  public void setExpandableItemsEnabled(boolean enabled) {}

  public void setEnableAntialiasing(boolean flag) {}

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    Dimension size = super.getPreferredScrollableViewportSize();
    return new Dimension(size.width, Math.min(size.height, Math.max(1, myVisibleRowCount) * getRowHeight()));
  }

  public boolean isEmpty() {
    return getRowCount() == 0;
  }

  public void resetDefaultFocusTraversalKeys() {}
}
