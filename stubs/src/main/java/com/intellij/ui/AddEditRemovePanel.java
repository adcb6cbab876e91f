// Stand-in for the host platform.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** A table of items with Add, Edit and Remove buttons; the subclass makes, edits and removes the items. */
public abstract class AddEditRemovePanel<T> extends JPanel {
  /** The columns of the table: names, values, and which cells the user can edit in place. */
  public abstract static class TableModel<T> {
    public abstract int getColumnCount();

    public abstract String getColumnName(int columnIndex);

    public abstract Object getField(T o, int columnIndex);

    public boolean isEditable(int column) {
      return false;
    }

    public void setValue(Object aValue, T data, int columnIndex) {
    }
  }

  private final TableModel<T> model;
  private final List<T> data = new ArrayList<>();
  private final AbstractTableModel tableModel = new AbstractTableModel() {
    @Override
    public int getRowCount() {
      return data.size();
    }

    @Override
    public int getColumnCount() {
      return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
      return model.getColumnName(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
      return model.getField(data.get(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      return model.isEditable(column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      model.setValue(value, data.get(row), column);
      fireTableCellUpdated(row, column);
    }
  };
  private final JTable table;

  public AddEditRemovePanel(TableModel<T> model, List<T> data) {
    this(model, data, null);
  }

  public AddEditRemovePanel(TableModel<T> model, List<T> data, String label) {
    super(new BorderLayout());
    this.model = model;
    table = new JTable(tableModel);
    if (label != null) add(new JLabel(label), BorderLayout.NORTH);
    add(new JScrollPane(table), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JButton add = new JButton("Add");
    add.addActionListener(e -> doAdd());
    JButton edit = new JButton("Edit");
    edit.addActionListener(e -> doEdit(table.getSelectedRow()));
    JButton remove = new JButton("Remove");
    remove.addActionListener(e -> doRemove(table.getSelectedRow()));
    buttons.add(add);
    buttons.add(edit);
    buttons.add(remove);
    add(buttons, BorderLayout.SOUTH);
    setData(data);
  }

  protected abstract T addItem();

  protected abstract boolean removeItem(T o);

  protected abstract T editItem(T o);

  public JTable getTable() {
    return table;
  }

  /** Adds an item the subclass makes (none when it gives null). */
  public void doAdd() {
    T item = addItem();
    if (item == null) return;
    data.add(item);
    tableModel.fireTableDataChanged();
  }

  public void doEdit(int row) {
    if (row < 0 || row >= data.size()) return;
    T edited = editItem(data.get(row));
    if (edited == null) return;
    data.set(row, edited);
    tableModel.fireTableDataChanged();
  }

  public void doRemove(int row) {
    if (row < 0 || row >= data.size() || !removeItem(data.get(row))) return;
    data.remove(row);
    tableModel.fireTableDataChanged();
  }

  public List<T> getData() {
    return new ArrayList<>(data);
  }

  public void setData(List<T> data) {
    this.data.clear();
    if (data != null) this.data.addAll(data);
    tableModel.fireTableDataChanged();
  }
}
