/*
 * Grid action that widens the current data-grid selection to whole rows. It is shown only when a
 * grid with selected rows and visible columns is in context and no text editor is.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.util.TableSelectionUtilsKt;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.run.actions.GridAction;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAwareAction;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SelectTableRowAction extends DumbAwareAction implements GridAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public SelectTableRowAction() {
    // Allows the action to run while a modal dialog is open.
    setEnabledInModalContext(true);
  }

  @Override
  public void update(final @NotNull AnActionEvent e) {
    final DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    final Editor editor = e.getData(CommonDataKeys.EDITOR);
    final int selectedRows = TableSelectionUtilsKt.selectedRowsCount(grid);
    boolean enable = editor == null && grid != null && selectedRows > 0 && grid.getVisibleColumnCount() > 0;
    // Passes 2 for any count above one and 1 otherwise, which picks the plural or singular label;
    // for example, three selected rows give 2.
    e.getPresentation().setText(DatabaseBundle.message("SelectRowAction.text", selectedRows > 1 ? 2 : 1));
    e.getPresentation().setEnabledAndVisible(enable);
  }

  @Override
  public void actionPerformed(final @NotNull AnActionEvent e) {
    final DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    // Re-checks the conditions from update and does nothing when no rows are selected or no column
    // is visible.
    if (TableSelectionUtilsKt.selectedRowsCount(grid) == 0 || Objects.requireNonNull(grid).getVisibleColumnCount() == 0) return;
    Objects.requireNonNull(grid).getSelectionModel().selectWholeRow();
  }
}
