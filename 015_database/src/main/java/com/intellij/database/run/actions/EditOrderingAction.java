/*
 * Shows the grid's filtering component if it is hidden and focuses its sorting field. It follows
 * the same show-then-focus steps as the filter criteria action but targets the sorting panel.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridEditorPanel;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class EditOrderingAction extends DumbAwareAction implements GridAction {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // Visibility depends on the data hookup having a sorting model, not on filtering support.
    e.getPresentation().setEnabledAndVisible(grid != null && grid.getDataHookup().getSortingModel() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataGrid grid = Objects.requireNonNull(e.getData(DatabaseDataKeys.DATA_GRID_KEY));
    // The toggle is guarded so that an already shown component is not hidden again.
    if (!grid.isFilteringComponentShown()) {
      grid.toggleFilteringComponent();
    }
    GridEditorPanel sortingPanel = grid.getFilterComponent().getSortingPanel();
    // The sorting panel can still be null after the component is shown; then focus is left
    // unchanged.
    if (sortingPanel != null) {
      sortingPanel.getComponent().requestFocusInWindow();
    }
  }
}
