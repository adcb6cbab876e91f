// Stand-in for the host platform: a table model of items, one a row, with column infos.
package com.intellij.util.ui;

import javax.swing.table.AbstractTableModel;
import java.util.List;

public abstract class TableViewModel<Item> extends AbstractTableModel {
  public abstract ColumnInfo<?, ?>[] getColumnInfos();

  public abstract List<Item> getItems();

  public abstract void setItems(List<Item> items);
}
