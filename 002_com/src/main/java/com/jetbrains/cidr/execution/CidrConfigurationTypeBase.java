package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type of C/C++ run configurations, which makes the settings editor its configurations share.
 */
public abstract class CidrConfigurationTypeBase extends ConfigurationTypeBase {
  protected CidrConfigurationTypeBase(@NotNull String id, @NotNull String displayName, @Nullable String description,
                                      @Nullable NotNullLazyValue<Icon> icon) {
    super(id, displayName, description, icon);
  }

  public abstract @NotNull SettingsEditor<? extends RunConfiguration> createEditor(@NotNull Project project);
}
