/*
 * Opens the settings dialog on the query execution page for the event's project, offering the
 * entry only when there is a project and the tier allows it.
 */
package com.intellij.database.run.actions;

import com.intellij.database.util.DbeTierUtil;
import com.intellij.ide.actions.ShowSettingsUtilImpl;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

public class ShowQueryExecutionSettingsAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(getEventProject(e) != null);
    // Runs after the project check so that it can hide the entry again in the free tier.
    DbeTierUtil.hideInFreeTier(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ShowSettingsUtilImpl.showSettingsDialog(getEventProject(e), "database.query.execution", "");
  }
}
