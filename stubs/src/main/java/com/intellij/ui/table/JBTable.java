// Stand-in for the host platform: a table that stretches to its viewport and shows a text while it is empty.
package com.intellij.ui.table;

import com.intellij.ui.AbstractExpandableItemsHandler;
import com.intellij.ui.ExpandableItemsHandler;
import com.intellij.ui.TableCell;
import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class JBTable extends JTable implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText(this);
  private boolean myStriped;
  private int myVisibleRowCount = 8;
  private final AbstractExpandableItemsHandler<TableCell, JTable> myExpandableItemsHandler = new AbstractExpandableItemsHandler<>(this) {
    @Override
    protected TableCell getCellKeyForPoint(Point point) {
      int row = rowAtPoint(point);
      int column = columnAtPoint(point);
      return row < 0 || column < 0 ? null : new TableCell(row, column);
    }

    @Override
    protected Component getRendererComponent(TableCell key) {
      return prepareRenderer(getCellRenderer(key.row, key.column), key.row, key.column);
    }

    @Override
    protected Rectangle getCellBounds(TableCell key) {
      return getCellRect(key.row, key.column, false);
    }
  };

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

  public void setExpandableItemsEnabled(boolean enabled) {
    myExpandableItemsHandler.setEnabled(enabled);
  }

  /** Finds the cell under the mouse whose text its column cuts off. */
  public ExpandableItemsHandler<TableCell> getExpandableItemsHandler() {
    return myExpandableItemsHandler;
  }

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
