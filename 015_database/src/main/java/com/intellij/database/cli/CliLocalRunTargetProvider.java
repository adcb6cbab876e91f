package com.intellij.database.cli;

import com.intellij.database.DatabaseBundle;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/** This machine: the tool runs as a process started here. */
public class CliLocalRunTargetProvider extends CliRunTargetProvider {
  @Override
  public @NotNull String getId() {
    return "local";
  }

  @Override
  public @NotNull String getDisplayName() {
    return DatabaseBundle.message("database.cli.integration.run.target.local");
  }

  @Override
  public @NotNull CliRunTarget createRunTarget(@NotNull Project project) {
    return new CliLocalRunTarget(this);
  }
}
