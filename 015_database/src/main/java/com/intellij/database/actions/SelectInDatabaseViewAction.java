package com.intellij.database.actions;

import com.intellij.database.psi.DbElement;
import com.intellij.database.view.DatabaseView;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;

/** Selects the database object of the context (an editor's or a usage's element) in the database view. */
public final class SelectInDatabaseViewAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(e.getData(CommonDataKeys.PSI_ELEMENT) instanceof DbElement);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    if (e.getData(CommonDataKeys.PSI_ELEMENT) instanceof DbElement element) DatabaseView.select(element, true);
  }
}
