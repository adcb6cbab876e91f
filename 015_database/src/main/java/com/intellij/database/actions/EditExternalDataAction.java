/*
 * Offers an action that opens the external data file of a local data source chosen in the context.
 * update and actionPerformed share getExternalDataPath, so the action is visible and enabled
 * exactly when a path is found, and running it opens that path.
 */
package com.intellij.database.actions;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ModelExternalData;
import com.intellij.database.view.DbContextDataSourceElements;
import com.intellij.database.view.DbContextElementsKt;
import com.intellij.ide.actions.OpenFileAction;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditExternalDataAction extends DumbAwareAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(getExternalDataPath(e) != null);
  }

  private static @Nullable String getExternalDataPath(@NotNull AnActionEvent e) {
    // Null from single() or a data source that is not a LocalDataSource both lead to a null path.
    DbContextDataSourceElements<?> elements = DbContextElementsKt.getContextDataSourceElements(e).single();
    LocalDataSource ds = elements == null ? null : ObjectUtils.tryCast(elements.getDataSource(), LocalDataSource.class);
    return ds == null ? null : ModelExternalData.getExternalDataPath(ds);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // Without a project the path is not looked up and nothing is opened.
    String path = project == null ? null : getExternalDataPath(e);
    if (path == null) return;
    OpenFileAction.openFile(path, project);
  }
}
