package com.intellij.database.actions;

import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.run.ui.EditMaximizedView;
import com.intellij.database.run.ui.EditMaximizedViewKt;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

/** Closes the maximized value view beside the grid of the context. */
public final class HideEditMaximizedAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(EditMaximizedViewKt.findEditMaximized(e.getDataContext()) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    EditMaximizedView view = EditMaximizedViewKt.findEditMaximized(e.getDataContext());
    if (grid == null || view == null) return;
    grid.getPanel().putSideView(null, ShowEditMaximizedAction.getPosition(), null);
    Disposer.dispose(view);
  }
}
