// Stand-in for the data grid platform: makes the renderer of the cells of a column (the first factory that suits wins).
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.NotNull;

import javax.swing.table.TableCellRenderer;

public interface GridCellRendererFactory {
  boolean supports(@NotNull GridColumn column, @NotNull Object value);

  @NotNull TableCellRenderer getOrCreateRenderer(@NotNull GridColumn column);
}
