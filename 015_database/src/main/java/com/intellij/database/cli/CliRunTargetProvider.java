package com.intellij.database.cli;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Where a tool of the dump/restore dialog can run (a radio button of the dialog each); registered under its extension point. */
public abstract class CliRunTargetProvider {
  private static final ExtensionPointName<CliRunTargetProvider> EP_NAME = ExtensionPointName.create("com.intellij.database.cliRunTargetProvider");

  public abstract @NotNull String getId();

  public abstract @NlsContexts.RadioButton @NotNull String getDisplayName();

  public abstract @NotNull CliRunTarget createRunTarget(@NotNull Project project);

  public static @NotNull List<CliRunTargetProvider> getAllProviders() {
    return EP_NAME.getExtensionList();
  }

  /** This machine, where the dialog runs when no target is chosen. */
  public static @NotNull CliRunTarget getDefaultRunTarget() {
    return new CliLocalRunTarget(new CliLocalRunTargetProvider());
  }
}
