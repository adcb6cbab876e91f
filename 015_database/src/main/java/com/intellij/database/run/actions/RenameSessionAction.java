/*
 * Lets the user rename the selected database console session through an input dialog. The action
 * base class calls isEnabled to gate the action and performAction to run it. performAction shows a
 * dialog that uses the nested validator, then stores the trimmed result as the session title.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.DatabaseSessionActionBase;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.run.session.Session;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class RenameSessionAction extends DatabaseSessionActionBase {
  @Override
  protected boolean isEnabled(@NotNull AnActionEvent e, @NotNull DatabaseSession session) {
    // Enabled only when the event's session is this exact instance (compared by reference) and the
    // session is not a service session.
    return e.getData(Session.SESSION_KEY) == session && !session.isService();
  }

  @Override
  protected void performAction(@NotNull AnActionEvent e, @NotNull DatabaseSession session) {
    Project project = e.getProject();
    // Without a project the dialog has no owner, so the action silently does nothing.
    if (project == null) return;
    String title = DatabaseBundle.message("dialog.title.rename.session", session.getTitle());
    Icon icon = Messages.getQuestionIcon();
    String newName = Messages.showInputDialog(project, DatabaseBundle.message("dialog.message.enter.new.name"), title, icon, session.getTitle(), new MyValidator(project, session));
    // The dialog returns null on cancel; null and empty input both leave the title unchanged.
    if (StringUtil.isNotEmpty(newName)) {
      session.setTitle(StringUtil.trim(newName));
    }
  }

  /**
   * Checks each candidate name against the titles of every session on the same data source as the
   * session being renamed.
   */
  private static class MyValidator implements InputValidator {
    private final Project myProject;
    private final DatabaseSession mySession;

    MyValidator(@NotNull Project project, @NotNull DatabaseSession session) {
      myProject = project;
      mySession = session;
    }

    @Override
    public boolean checkInput(String inputString) {
      List<DatabaseSession> sessions = DatabaseSessionManager.getSessions(myProject, mySession.getTarget().getDataSource());
      // Rejects any name already used as a title on that data source, including this session's
      // current title, so the prefilled name fails until edited. The literal "default" is always
      // rejected. Input is compared untrimmed.
      return !ContainerUtil.exists(sessions, s -> StringUtil.equals(s.getTitle(), inputString)) && !"default".equals(inputString);
    }

    @Override
    public boolean canClose(String inputString) {
      // Closing is never blocked here, so acceptance rests entirely on checkInput.
      return true;
    }
  }
}
