// Stand-in for the host platform: a table model over a list of items, a column info a column.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListTableModel<Item> extends TableViewModel<Item> {
  private ColumnInfo<?, ?>[] myColumnInfos;
  private List<Item> myItems;
  private boolean myEditable = true;

  public ListTableModel(ColumnInfo... columnInfos) {
    this(columnInfos, new ArrayList<>());
  }

  public ListTableModel(ColumnInfo[] columnInfos, List<Item> items) {
    myColumnInfos = columnInfos;
    myItems = items;
  }

  public ListTableModel(ColumnInfo[] columnInfos, List<Item> items, int selectedColumn) {
    this(columnInfos, items);
  }

  /** The items sorted first by that column in that order (the table's row sorter applies it). */
  public ListTableModel(ColumnInfo[] columnInfos, List<Item> items, int selectedColumn, javax.swing.SortOrder order) {
    this(columnInfos, items);
  }

  @Override
  public ColumnInfo<?, ?>[] getColumnInfos() {
    return myColumnInfos;
  }

  public void setColumnInfos(ColumnInfo[] columnInfos) {
    myColumnInfos = columnInfos;
    fireTableStructureChanged();
  }

  @Override
  public List<Item> getItems() {
    return Collections.unmodifiableList(myItems);
  }

  @Override
  public void setItems(List<Item> items) {
    myItems = items;
    fireTableDataChanged();
  }

  public boolean isEditable() {
    return myEditable;
  }

  public void setEditable(boolean editable) {
    myEditable = editable;
  }

  @Override
  public int getRowCount() {
    return myItems.size();
  }

  @Override
  public int getColumnCount() {
    return myColumnInfos.length;
  }

  @Override
  public String getColumnName(int column) {
    return myColumnInfos[column].getName();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return myColumnInfos[column].getColumnClass();
  }

  public Item getItem(int row) {
    return myItems.get(row);
  }

  public Item getRowValue(int row) {
    return getItem(row);
  }

  public int indexOf(Item item) {
    return myItems.indexOf(item);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object getValueAt(int row, int column) {
    return ((ColumnInfo<Item, ?>)myColumnInfos[column]).valueOf(getItem(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean isCellEditable(int row, int column) {
    return myEditable && ((ColumnInfo<Item, ?>)myColumnInfos[column]).isCellEditable(getItem(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    setValueAt(value, row, column, true);
  }

  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column, boolean notifyListeners) {
    if (row >= myItems.size()) return;
    ((ColumnInfo<Item, Object>)myColumnInfos[column]).setValue(getItem(row), value);
    if (notifyListeners) fireTableCellUpdated(row, column);
  }

  /** Adds a new row of the model's own making; a model that makes rows overrides it. */
  public void addRow() {
    throw new UnsupportedOperationException("the model makes no rows");
  }

  public void addRow(Item item) {
    myItems.add(item);
    fireTableRowsInserted(myItems.size() - 1, myItems.size() - 1);
  }

  public void insertRow(int index, Item item) {
    myItems.add(index, item);
    fireTableRowsInserted(index, index);
  }

  public void addRows(Collection<? extends Item> items) {
    if (items.isEmpty()) return;
    int first = myItems.size();
    myItems.addAll(items);
    fireTableRowsInserted(first, myItems.size() - 1);
  }

  public void removeRow(int index) {
    myItems.remove(index);
    fireTableRowsDeleted(index, index);
  }

  public void exchangeRows(int a, int b) {
    Collections.swap(myItems, a, b);
    fireTableRowsUpdated(Math.min(a, b), Math.max(a, b));
  }

  public boolean canExchangeRows(int a, int b) {
    return true;
  }

  public void setItem(int index, Item item) {
    getItems().set(index, item);
    fireTableRowsUpdated(index, index);
  }
}
