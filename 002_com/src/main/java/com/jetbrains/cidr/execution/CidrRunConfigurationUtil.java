package com.jetbrains.cidr.execution;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the build target of a run configuration and the selected run configuration of a kind.
 */
public final class CidrRunConfigurationUtil {
  private CidrRunConfigurationUtil() {}

  /** The target the configuration builds, as its helper finds it now; null without a configuration, when it names none or the target is gone. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static @Nullable CidrBuildTarget<?> getTarget(@Nullable CidrRunConfiguration<?, ?> configuration) {
    if (configuration == null) return null;
    BuildTargetAndConfigurationData data = configuration.getTargetAndConfigurationData();
    if (data == null || data.target == null) return null;
    return ((CidrBuildConfigurationHelper)configuration.getHelper()).findTarget(data.target);
  }

  /** The project's selected run configuration, when it is of that class. */
  public static <T extends RunConfiguration> @Nullable T getSelectedRunConfiguration(@NotNull Project project, @NotNull Class<T> type) {
    RunnerAndConfigurationSettings selected = RunManager.getInstance(project).getSelectedConfiguration();
    if (selected == null) return null;
    RunConfiguration configuration = selected.getConfiguration();
    return type.isInstance(configuration) ? type.cast(configuration) : null;
  }
}
