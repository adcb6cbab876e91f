package com.intellij.database.console.session;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.DatabaseServiceViewContributor;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.run.session.LogView;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

/** The log view of a session: what its clients ran in it, shown on the session's node in the Services view. */
public class DatabaseSessionLogView extends DatabaseLogView<DatabaseSession> {
  public DatabaseSessionLogView(@NotNull LanguageConsoleView consoleView, @NotNull DatabaseSession session) {
    super(consoleView, session, new SessionLogViewController(session), DatabaseBundle.message("jdbc.console.tab.title.output", session.getTitle()));
  }

  @Override
  protected @NotNull LocalDataSource getDataSource() {
    return getTarget().getConnectionPoint().getDataSource();
  }

  private static class SessionLogViewController extends DatabaseServiceViewController<DatabaseSession, DatabaseSessionLogView> {
    SessionLogViewController(@NotNull DatabaseSession session) { super(session); }

    @Override
    protected @NotNull Promise<Void> selectNode(@NotNull Project project,
                                                @NotNull DatabaseSession session,
                                                boolean activate,
                                                boolean requestFocus,
                                                @Nullable LogView.OutputType outputType) {
      return DatabaseServiceViewContributor.selectNode(project, session, activate, requestFocus, outputType);
    }
  }
}
