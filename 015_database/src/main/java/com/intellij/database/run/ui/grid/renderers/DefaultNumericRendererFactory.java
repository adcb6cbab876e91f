// Stand-in for the data grid platform: renders numbers right-aligned.
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.NotNull;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class DefaultNumericRendererFactory implements GridCellRendererFactory {
  protected final DataGrid myGrid;
  private final DefaultTableCellRenderer myRenderer = new DefaultTableCellRenderer();

  public DefaultNumericRendererFactory(@NotNull DataGrid grid) {
    myGrid = grid;
    myRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  public boolean supports(@NotNull GridColumn column, @NotNull Object value) {
    return value instanceof Number;
  }

  @Override
  public @NotNull TableCellRenderer getOrCreateRenderer(@NotNull GridColumn column) {
    return myRenderer;
  }
}
