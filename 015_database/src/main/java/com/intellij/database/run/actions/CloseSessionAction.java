/*
 * Closes the database session found for the action event, or every session of a single selected
 * local data source. Each close first detaches every client that has a file, using the
 * USER_REQUEST trigger, and only then closes the session through SessionsUtil. The single action
 * is visible whenever a session is found. CloseAll is visible when exactly one data source and a
 * project are present. Each is enabled only when SessionsUtil allows closing; for CloseAll, every
 * session of the source must allow it.
 */
package com.intellij.database.run.actions;

import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.util.DbImplUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CloseSessionAction extends DumbAwareAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DatabaseSession session = DatabaseSessionManager.findSession(e);
    boolean visible = session != null;
    e.getPresentation().setVisible(visible);
    // The visible check keeps a null session away from canClose, whose parameter is not null.
    e.getPresentation().setEnabled(visible && canClose(session));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DatabaseSession session = DatabaseSessionManager.findSession(e);
    // The session is looked up again rather than reused from update.
    if (session == null) return;
    close(session);
  }

  public static boolean canClose(@NotNull DatabaseSession session) {
    return SessionsUtil.canClose(session);
  }

  /** The session's clients leave it as the user asked (a console closes its file's editor), then it closes. */
  public static void close(@NotNull DatabaseSession session) {
    // Clients are detached before the session closes, so each sees a user request rather than the
    // session simply ending.
    for (DatabaseSessionClientWithFile client : session.getClientsWithFile()) client.detached(DatabaseSessionClient.DetachTrigger.USER_REQUEST);
    SessionsUtil.close(session);
  }

  public static class CloseAll extends DumbAwareAction {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      LocalDataSource dataSource = getDataSource(e);
      Project project = e.getProject();
      if (dataSource == null || project == null) {
        e.getPresentation().setEnabledAndVisible(false);
      } else {
        e.getPresentation().setVisible(true);
        e.getPresentation().setEnabled(canCloseAll(project, dataSource));
      }
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      LocalDataSource dataSource = getDataSource(e);
      Project project = e.getProject();
      if (dataSource == null || project == null) return;
      closeAll(project, dataSource);
    }

    /**
     * With no sessions the loop never runs and the result is true, so the action is enabled and
     * closeAll does nothing.
     */
    public static boolean canCloseAll(@NotNull Project project, @NotNull LocalDataSource dataSource) {
      List<DatabaseSession> sessions = DatabaseSessionManager.getSessions(project, dataSource);
      for (DatabaseSession session : sessions) {
        if (!CloseSessionAction.canClose(session)) return false;
      }
      return true;
    }

    public static void closeAll(@NotNull Project project, @NotNull LocalDataSource dataSource) {
      List<DatabaseSession> sessions = DatabaseSessionManager.getSessions(project, dataSource);
      // Each session goes through the same detach-then-close path as the single close action.
      for (DatabaseSession session : sessions) {
        CloseSessionAction.close(session);
      }
    }

    private static @Nullable LocalDataSource getDataSource(@NotNull AnActionEvent e) {
      PsiElement[] elements = e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY);
      // Zero or several selected elements give null and hide the action; a single element that is
      // not a DasDataSource is passed on as null.
      return elements == null || elements.length != 1 ? null
                                                      : DbImplUtil.getMaybeLocalDataSource(ObjectUtils.tryCast(elements[0], DasDataSource.class));
    }
  }
}
