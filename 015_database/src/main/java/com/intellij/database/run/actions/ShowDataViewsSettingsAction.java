/*
 * Opens the settings dialog at the data views page. update decides visibility from the project and
 * the grid in the event context.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridHelper;
import com.intellij.ide.actions.ShowSettingsUtilImpl;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ShowDataViewsSettingsAction extends DumbAwareAction {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    // With no project, the action is hidden and cannot run.
    if (project == null) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // GridHelper reports whether this grid is backed by a database connection.
    boolean isDatabaseHookUp = grid != null && (GridHelper.get(grid).isDatabaseHookUp(grid));
    // The action is visible when no grid is in context, or when the grid has a database behind it.
    // A grid without one hides it.
    e.getPresentation().setEnabledAndVisible(grid == null || isDatabaseHookUp);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // The page is selected by the id "database.data.views", with empty search text.
    ShowSettingsUtilImpl.showSettingsDialog(e.getData(CommonDataKeys.PROJECT), "database.data.views", "");
  }
}
