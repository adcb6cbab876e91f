// Stand-in for the host platform: a column of a table over items: its name, the value it shows, its editor and renderer.
package com.intellij.util.ui;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import java.util.Comparator;

public abstract class ColumnInfo<Item, Aspect> {
  public static final ColumnInfo[] EMPTY_ARRAY = new ColumnInfo[0];
  private String myName;

  public ColumnInfo(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public abstract Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {}

  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  public TableCellRenderer getCustomizedRenderer(Item item, TableCellRenderer renderer) {
    return renderer;
  }

  public TableCellEditor getEditor(Item item) {
    return null;
  }

  public Class<?> getColumnClass() {
    return String.class;
  }

  public Comparator<Item> getComparator() {
    return null;
  }

  public int getWidth(javax.swing.JTable table) {
    return -1;
  }

  public String getMaxStringValue() {
    return null;
  }

  public String getPreferredStringValue() {
    return null;
  }

  public int getAdditionalWidth() {
    return 0;
  }

  public String getTooltipText() {
    return null;
  }

  public boolean hasError() {
    return false;
  }

  @Override
  public String toString() {
    return getName();
  }
}
