/*
 * Implements JdbcConsoleService by delegating the list of a project's active consoles to
 * JdbcConsole.getActiveConsoles.
 */
package com.intellij.database.console;

import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JdbcConsoleServiceImpl extends JdbcConsoleService {
  @Override
  public @NotNull List<? extends JdbcConsoleCore> getActiveConsoles(@NotNull Project project) {
    return JdbcConsole.getActiveConsoles(project);
  }
}
