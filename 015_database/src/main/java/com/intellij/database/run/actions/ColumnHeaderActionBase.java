// Stand-in for the data grid platform: an action on columns of a grid (in its column header popup and its cell popup).
package com.intellij.database.run.actions;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ColumnHeaderActionBase extends DumbAwareAction implements GridAction {
  private final boolean myAllSelectedColumns;

  /** {@code allSelectedColumns}: the action takes every selected column; else the lead selected one. */
  protected ColumnHeaderActionBase(boolean allSelectedColumns) {
    myAllSelectedColumns = allSelectedColumns;
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    if (grid == null || grid.getSelectionModel().getSelectedColumnCount() == 0) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    update(e, grid, columns(grid));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    if (grid == null || grid.getSelectionModel().getSelectedColumnCount() == 0) return;
    actionPerformed(e, grid, columns(grid));
  }

  private @NotNull ModelIndexSet<GridColumn> columns(@NotNull DataGrid grid) {
    return myAllSelectedColumns ? grid.getSelectionModel().getSelectedColumns()
                                : ModelIndexSet.forColumns(grid, grid.getSelectionModel().getLeadSelectionColumn().asInteger());
  }

  protected abstract void update(@NotNull AnActionEvent e, @NotNull DataGrid grid, @NotNull ModelIndexSet<GridColumn> columnIdxs);

  protected abstract void actionPerformed(@Nullable AnActionEvent e, @NotNull DataGrid grid, @NotNull ModelIndexSet<GridColumn> columnIdxs);
}
