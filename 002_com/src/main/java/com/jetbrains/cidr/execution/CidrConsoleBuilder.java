package com.jetbrains.cidr.execution;

import com.intellij.execution.filters.TextConsoleBuilderImpl;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the console of a C/C++ program: places of the project's files that it prints become links.
 */
public class CidrConsoleBuilder extends TextConsoleBuilderImpl {
  private final @Nullable CidrToolEnvironment myEnvironment;
  private final @Nullable Path myProjectBaseDir;

  public CidrConsoleBuilder(@NotNull Project project, @NotNull CidrToolEnvironment environment, @Nullable Path projectBaseDir) {
    this(project, environment, projectBaseDir, false);
  }

  /**
   * With no environment the printed places are not linked; a terminal-emulating console is the plain one here.
   */
  public CidrConsoleBuilder(@NotNull Project project, @Nullable CidrToolEnvironment environment, @Nullable Path projectBaseDir,
                            boolean emulateTerminal) {
    super(project);
    myEnvironment = environment;
    myProjectBaseDir = projectBaseDir;
    if (environment != null) addFilter(new CidrPathWithOffsetConsoleFilter(project, environment, projectBaseDir));
  }

  public @Nullable CidrToolEnvironment getEnvironment() {
    return myEnvironment;
  }

  public @Nullable Path getProjectBaseDir() {
    return myProjectBaseDir;
  }
}
