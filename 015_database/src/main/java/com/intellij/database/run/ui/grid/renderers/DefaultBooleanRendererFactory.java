// Stand-in for the data grid platform: renders booleans as text or check boxes (the grid's boolean mode).
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.NotNull;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class DefaultBooleanRendererFactory implements GridCellRendererFactory {
  protected final DataGrid myGrid;
  private final DefaultTableCellRenderer myRenderer = new DefaultTableCellRenderer();

  public DefaultBooleanRendererFactory(@NotNull DataGrid grid) {
    myGrid = grid;
    myRenderer.setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public boolean supports(@NotNull GridColumn column, @NotNull Object value) {
    return value instanceof Boolean;
  }

  @Override
  public @NotNull TableCellRenderer getOrCreateRenderer(@NotNull GridColumn column) {
    return myRenderer;
  }
}
