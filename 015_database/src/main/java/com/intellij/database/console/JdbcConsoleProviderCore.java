package com.intellij.database.console;

import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

/** Finds the console of a file among the clients of the project's sessions. */
public class JdbcConsoleProviderCore {
  protected JdbcConsoleProviderCore() {
  }

  /** The console of the file, when it can still run statements. */
  public static @Nullable JdbcConsoleBase getValidConsole(@Nullable Project project, @Nullable VirtualFile file) {
    JdbcConsoleBase console = getConsole(project, file);
    return console != null && console.isValid() ? console : null;
  }

  /** The console of the file, valid or not. */
  public static @Nullable JdbcConsoleBase getConsole(@Nullable Project project, @Nullable VirtualFile file) {
    if (project == null || file == null) return null;
    for (DatabaseSession session : DatabaseSessionManager.getSessions(project)) {
      for (DatabaseSessionClientWithFile client : session.getClientsWithFile()) {
        if (client instanceof JdbcConsoleBase console && file.equals(client.getVirtualFile())) return console;
      }
    }
    return null;
  }
}
