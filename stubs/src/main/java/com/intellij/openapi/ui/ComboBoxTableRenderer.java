// Stand-in for the host platform: a table cell shown as its value and edited in a combo box.
package com.intellij.openapi.ui;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

public class ComboBoxTableRenderer<T> extends JLabel implements TableCellRenderer, TableCellEditor {
  private final T[] myValues;
  private final Editor myEditor = new Editor();

  public ComboBoxTableRenderer(T[] values) {
    myValues = values;
  }

  protected String getTextFor(T value) {
    return value == null ? "" : value.toString();
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    setText(getTextFor((T)value));
    setOpaque(true);
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    customizeComponent((T)value, table, isSelected);
    return this;
  }

  /** Sets up the cell as the value wants it, after its text is set (the selection's foreground by default). */
  protected void customizeComponent(T value, JTable table, boolean isSelected) {
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
  }

  private int myClickCount = 2;

  /** The editor starts on this many clicks. */
  public ComboBoxTableRenderer<T> withClickCount(int clickCount) {
    myClickCount = clickCount;
    return this;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    return myEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  @Override
  public Object getCellEditorValue() {
    return myEditor.getCellEditorValue();
  }

  @Override
  public boolean isCellEditable(java.util.EventObject e) {
    return !(e instanceof java.awt.event.MouseEvent me) || me.getClickCount() >= myClickCount;
  }

  @Override
  public boolean shouldSelectCell(java.util.EventObject e) {
    return true;
  }

  @Override
  public boolean stopCellEditing() {
    return myEditor.stopCellEditing();
  }

  @Override
  public void cancelCellEditing() {
    myEditor.cancelCellEditing();
  }

  @Override
  public void addCellEditorListener(javax.swing.event.CellEditorListener l) {
    myEditor.addCellEditorListener(l);
  }

  @Override
  public void removeCellEditorListener(javax.swing.event.CellEditorListener l) {
    myEditor.removeCellEditorListener(l);
  }

  private final class Editor extends AbstractCellEditor {
    private final JComboBox<T> myCombo = new JComboBox<>(myValues);

    Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      myCombo.setSelectedItem(value);
      return myCombo;
    }

    @Override
    public Object getCellEditorValue() {
      return myCombo.getSelectedItem();
    }
  }
}
