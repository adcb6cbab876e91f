// Stand-in for the host platform: a table over a ListTableModel: renderers and editors come from the column infos.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.TableViewModel;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TableView<Item> extends JBTable {
  public TableView() {
    this(new ListTableModel<>(ColumnInfo.EMPTY_ARRAY));
  }

  public TableView(ListTableModel<Item> model) {
    super(model);
  }

  public void setModelAndUpdateColumns(ListTableModel<Item> model) {
    setModel(model);
    createDefaultColumnsFromModel();
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  @SuppressWarnings("unchecked")
  public TableViewModel<Item> getTableViewModel() {
    return (TableViewModel<Item>)getModel();
  }

  public List<Item> getItems() {
    return getListTableModel().getItems();
  }

  public Item getRow(int row) {
    return getListTableModel().getItem(convertRowIndexToModel(row));
  }

  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getRow(row);
  }

  public List<Item> getSelectedObjects() {
    List<Item> result = new ArrayList<>();
    for (int row : getSelectedRows()) result.add(getRow(row));
    return result;
  }

  public void setSelection(Collection<? extends Item> selection) {
    clearSelection();
    for (Item item : selection) {
      int row = getListTableModel().indexOf(item);
      if (row >= 0) {
        int view = convertRowIndexToView(row);
        addRowSelectionInterval(view, view);
      }
    }
  }

  public void updateColumnSizes() {}

  @Override
  public void setModel(TableModel model) {
    super.setModel(model);
  }

  @SuppressWarnings("unchecked")
  private ColumnInfo<Item, ?> info(int column) {
    return (ColumnInfo<Item, ?>)getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    if (getModel() instanceof ListTableModel<?> && row < getRowCount()) {
      Item item = getRow(row);
      TableCellRenderer renderer = info(column).getCustomizedRenderer(item, info(column).getRenderer(item));
      if (renderer != null) return renderer;
    }
    return super.getCellRenderer(row, column);
  }

  @Override
  public TableCellEditor getCellEditor(int row, int column) {
    if (getModel() instanceof ListTableModel<?> && row < getRowCount()) {
      TableCellEditor editor = info(column).getEditor(getRow(row));
      if (editor != null) return editor;
    }
    return super.getCellEditor(row, column);
  }

  /** Ends the editing of a cell, keeping the value. */
  public void stopEditing() {
    if (isEditing() && getCellEditor() != null) getCellEditor().stopCellEditing();
  }
}
