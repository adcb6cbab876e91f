package com.intellij.database.actions;

import com.intellij.database.console.JdbcConsole;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An action that runs statements (a query, a routine) in the console of its context. */
public abstract class PerformActionBase extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /** The console of the event's context (of its editor or results), or null. */
  protected static @Nullable JdbcConsole getConsole(@NotNull AnActionEvent e) {
    return JdbcConsole.findConsole(e);
  }
}
