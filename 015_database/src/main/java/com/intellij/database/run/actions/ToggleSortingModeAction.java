/*
 * A toggle that decides whether a data grid sorts through the query, labelled ORDER BY or, for
 * Mongo, sort({...}). The update method hides it when the grid's hookup has no sorting model or
 * when that model replaces client sorting. Otherwise it sets the label for the DBMS before
 * ToggleAction sets the checked state. The setSelected method changes the mode and passes the same
 * state to the filter component's sorting panel.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.GridSortingModel;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class ToggleSortingModeAction extends ToggleAction implements DumbAware, GridAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public ToggleSortingModeAction() {
    // The default label names ORDER BY; update relabels it for each DBMS.
    super(DatabaseBundle.message("action.Console.TableResult.SortToggle.sort.via", "ORDER BY"));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataGrid dataGrid = GridUtil.getDataGrid(e.getDataContext());
    GridSortingModel<GridRow, GridColumn> sortingModel = dataGrid == null ? null : dataGrid.getDataHookup().getSortingModel();
    if (sortingModel == null || sortingModel.replacesClientSort()) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    else {
      e.getPresentation().setEnabledAndVisible(true);
      // dataGrid cannot be null here, since a null grid leaves the sorting model null and returns
      // above.
      if (DataGridUtil.getDbms(dataGrid).isMongo()) {
        e.getPresentation().setText(DatabaseBundle.message("action.Console.TableResult.SortToggle.sort.via", "sort({...})"));
      }
      else {
        e.getPresentation().setText(DatabaseBundle.message("action.Console.TableResult.SortToggle.sort.via", "ORDER BY"));
      }
      super.update(e);
    }
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    DataGrid dataGrid = GridUtil.getDataGrid(e.getDataContext());
    return dataGrid != null && dataGrid.isSortViaOrderBy();
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    DataGrid dataGrid = GridUtil.getDataGrid(e.getDataContext());
    // The mode changes only when the grid supports it; otherwise the click is ignored and
    // isSelected keeps reporting the old state.
    if (dataGrid != null && dataGrid.isSortViaOrderBySupported()) {
      dataGrid.setSortViaOrderBy(state);
      // Passes the same state to the sorting panel so that the panel follows the new mode.
      dataGrid.getFilterComponent().toggleSortingPanel(state);
    }
  }
}
