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
  private final @NotNull CidrToolEnvironment myEnvironment;
  private final @Nullable Path myProjectBaseDir;

  public CidrConsoleBuilder(@NotNull Project project, @NotNull CidrToolEnvironment environment, @Nullable Path projectBaseDir) {
    super(project);
    myEnvironment = environment;
    myProjectBaseDir = projectBaseDir;
    addFilter(new CidrPathWithOffsetConsoleFilter(project, environment, projectBaseDir));
  }

  public @NotNull CidrToolEnvironment getEnvironment() {
    return myEnvironment;
  }

  public @Nullable Path getProjectBaseDir() {
    return myProjectBaseDir;
  }
}
