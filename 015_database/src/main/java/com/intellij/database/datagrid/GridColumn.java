// Stand-in for the data grid platform: a column of a grid's model.
package com.intellij.database.datagrid;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface GridColumn extends ColumnDescriptor {
  default @Nullable Object getValue(@NotNull GridRow row) {
    return GridRow.getValue(row, getColumnNumber());
  }

  default @Nullable Icon getIcon(boolean forDisplay) {
    return null;
  }
}
