package com.intellij.database.actions;

import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.run.session.Session;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.util.ObjectUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An action on the database session of the event's context: enabled as the subclass says for it, performed on it. */
public abstract class DatabaseSessionActionBase extends DumbAwareAction {
  protected abstract boolean isEnabled(@NotNull AnActionEvent e, @NotNull DatabaseSession session);

  protected abstract void performAction(@NotNull AnActionEvent e, @NotNull DatabaseSession session);

  protected static @Nullable DatabaseSession getSession(@NotNull AnActionEvent e) {
    return ObjectUtils.tryCast(e.getData(Session.SESSION_KEY), DatabaseSession.class);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DatabaseSession session = getSession(e);
    e.getPresentation().setEnabled(session != null && isEnabled(e, session));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DatabaseSession session = getSession(e);
    if (session != null) performAction(e, session);
  }
}
