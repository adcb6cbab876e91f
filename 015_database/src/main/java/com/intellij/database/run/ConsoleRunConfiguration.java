package com.intellij.database.run;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration a data source's driver runs under: the context its before-connection steps are made for.
 * The drivers run in this process here, so it starts nothing of its own.
 */
public class ConsoleRunConfiguration implements RunConfiguration {
  private final @Nullable Project myProject;
  /** The options of the virtual machine the driver runs in: this process's, as the drivers run in it. */
  public String VM_PARAMETERS = String.join(" ", java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());

  public ConsoleRunConfiguration() {
    this(null);
  }

  private ConsoleRunConfiguration(@Nullable Project project) {
    myProject = project;
  }

  public static @NotNull ConsoleRunConfiguration newConfiguration(@NotNull Project project) {
    return new ConsoleRunConfiguration(project);
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public @Nullable RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    return null;
  }

  @Override
  public String getName() {
    return "Database driver";
  }
}
