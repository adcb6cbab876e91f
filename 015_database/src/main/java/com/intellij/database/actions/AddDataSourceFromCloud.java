package com.intellij.database.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import org.jetbrains.annotations.NotNull;

/** The add menu's cloud entry: a group of what the registered cloud providers add; hidden while it holds nothing. */
public class AddDataSourceFromCloud extends DefaultActionGroup {
  public AddDataSourceFromCloud() {
    super("Cloud", true);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setVisible(getChildrenCount() > 0);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
