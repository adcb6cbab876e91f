// Stand-in for the host platform: the values of a table row, by column.
package com.intellij.util.ui.table;

public interface JBTableRow {
  Object getValueAt(int column);
}
