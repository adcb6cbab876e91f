// Stand-in for the host platform: a table cell made of text fragments, each with its own attributes.
package com.intellij.ui;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

public abstract class ColoredTableCellRenderer extends SimpleColoredRenderer implements TableCellRenderer {
  protected abstract void customizeCellRenderer(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column);

  @Override
  public final Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row,
                                                       int column) {
    clear();
    setIcon(null);
    setOpaque(true);
    setBackground(selected ? table.getSelectionBackground() : table.getBackground());
    setForeground(selected ? table.getSelectionForeground() : table.getForeground());
    customizeCellRenderer(table, value, selected, hasFocus, row, column);
    return this;
  }
}
