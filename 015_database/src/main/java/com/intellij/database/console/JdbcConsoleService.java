package com.intellij.database.console;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The consoles of a project as the core sees them (an application service). */
public abstract class JdbcConsoleService {
  public static @NotNull JdbcConsoleService getInstance() {
    return ApplicationManager.getApplication().getService(JdbcConsoleService.class);
  }

  public abstract @NotNull List<? extends JdbcConsoleCore> getActiveConsoles(@NotNull Project project);
}
