/*
 * Opens the data grid's filter and sort bar if it is hidden and moves keyboard focus into its
 * filter criteria field. The action is offered only for grids that support filtering.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class EditFilterCriteriaAction extends DumbAwareAction implements GridAction {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // The action is hidden, not just disabled, when there is no grid or the grid can't filter.
    // This is why actionPerformed can require a non-null grid.
    e.getPresentation().setEnabledAndVisible(grid != null && grid.isFilteringSupported());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataGrid grid = Objects.requireNonNull(e.getData(DatabaseDataKeys.DATA_GRID_KEY));
    // The toggle is guarded because toggling a component that is already shown would close it.
    if (!grid.isFilteringComponentShown()) {
      grid.toggleFilteringComponent();
    }
    grid.getFilterComponent().getFilterPanel().getComponent().requestFocusInWindow();
  }
}
