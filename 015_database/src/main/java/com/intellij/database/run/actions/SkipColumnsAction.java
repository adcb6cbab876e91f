/*
 * Toggles whether generated or computed columns are skipped when grid data is extracted. The
 * abstract base shows a toggle only for a grid backed by a database table, and it reads the
 * checked state through the subclass's grid-level isSelected. Each subclass writes a new state
 * both to the grid through DataExtractorFactories and to DataExtractorProperties.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.extractors.DataExtractorFactories;
import com.intellij.database.extractors.DataExtractorProperties;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

abstract class SkipColumnsAction extends ToggleAction implements GridAction, DumbAware {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    e.getPresentation().setEnabledAndVisible(dataGrid != null && DataGridUtil.getDatabaseTable(dataGrid) != null);
    // Called after the availability check so that ToggleAction can set the checked state on top of
    // it.
    super.update(e);
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // With no grid in the context, the toggle reports unchecked.
    return dataGrid != null && isSelected(dataGrid);
  }

  protected abstract boolean isSelected(@NotNull DataGrid grid);

  public static class SkipGeneratedColumnsAction extends SkipColumnsAction {
    @Override
    protected boolean isSelected(@NotNull DataGrid grid) {
      // The grid is cast to CoreGrid because the extractor factory methods take that type.
      return DataExtractorFactories.getSkipGeneratedColumns((CoreGrid)grid);
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
      if (dataGrid == null) return;
      // Both the grid's own setting and DataExtractorProperties receive the new value, so the two
      // stay in step; with no grid, neither is changed.
      DataExtractorFactories.setSkipGeneratedColumns((CoreGrid)dataGrid, state);
      DataExtractorProperties.setSkipGeneratedColumns(state);
    }
  }

  public static class SkipComputedColumnsAction extends SkipColumnsAction {
    @Override
    protected boolean isSelected(@NotNull DataGrid grid) {
      return DataExtractorFactories.getSkipComputedColumns((CoreGrid)grid);
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
      if (dataGrid == null) return;
      // Same pairing as for generated columns: the grid setting first, then the stored property.
      DataExtractorFactories.setSkipComputedColumns((CoreGrid)dataGrid, state);
      DataExtractorProperties.setSkipComputed(state);
    }
  }
}
