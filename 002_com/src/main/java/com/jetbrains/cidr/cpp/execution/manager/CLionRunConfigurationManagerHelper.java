/*
 * Supplies the per-project hooks a run configuration manager needs: a build helper that lists
 * targets and build configurations, filters that pick which run settings count, a factory lookup
 * for a target, an ordering for configurations, and a repair step for stale build configuration
 * names. Implementers must provide getBuildHelper and getRunConfigurationTypeFilter. The remaining
 * defaults build on those two, and getBuildTargets and getConfigurationFactory rely on the helper
 * that getBuildHelper returns.
 */
package com.jetbrains.cidr.cpp.execution.manager;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration;
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper;
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelperWithTypeMapper;
import com.jetbrains.cidr.execution.CidrBuildTarget;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public interface CLionRunConfigurationManagerHelper {
  @NotNull
  CidrBuildConfigurationHelper<? extends CidrBuildConfiguration, ? extends CidrBuildTarget<?>>
  getBuildHelper(@NotNull Project project);

  @NotNull
  Predicate<@NotNull RunnerAndConfigurationSettings> getRunConfigurationTypeFilter();

  /**
   * By default the general run configuration filter is the type filter alone; an override can add
   * further criteria on top of it.
   */
  default @NotNull Predicate<@NotNull RunnerAndConfigurationSettings> getRunConfigurationsFilter() {
    return getRunConfigurationTypeFilter();
  }

  @NotNull
  default ConfigurationFactory getConfigurationFactory(@NotNull CidrBuildConfigurationHelper<? extends CidrBuildConfiguration, ? extends CidrBuildTarget<?>> buildHelper,
                                                              @NotNull CidrBuildTarget<?> buildTarget) {
    // Only helpers that carry a type mapper can produce a factory, so any other helper class ends
    // in an IllegalStateException that names it.
    if (buildHelper instanceof CidrBuildConfigurationHelperWithTypeMapper<?, ?>) {
      return ((CidrBuildConfigurationHelperWithTypeMapper<?, ?>)buildHelper).getConfigurationFactory(buildTarget);
    }
    throw new IllegalStateException("Expected CidrBuildConfigurationHelperWithTypeMapper but got " + buildHelper.getClass().getSimpleName());
  }

  @NotNull
  default String getProjectName(@NotNull Project project) {
      return project.getName();
  }

  /**
   * Sorts by ascending priority, then puts configurations with executable data first, because
   * false orders before true; for example, two entries of priority 1 place the one whose
   * executable data is non-null ahead.
   */
  default @NotNull Comparator<? super Pair<RunnerAndConfigurationSettings, CLionRunConfiguration<?, ?>>> getConfigurationsComparator() {
    return Comparator
             .comparingInt((Pair<RunnerAndConfigurationSettings, CLionRunConfiguration<?, ?>> c) -> c.second.getPriority())
             .thenComparing(c -> c.second.getExecutableData() == null);
  }

  @SuppressWarnings("unchecked")
  default void updateBuildConfiguration(@NotNull RunManagerImpl runManager,
                                        @NotNull CidrBuildConfigurationHelper buildHelper,
                                        @NotNull RunnerAndConfigurationSettings settings,
                                        @NotNull CLionRunConfiguration<?, ?> config) {
    final BuildTargetAndConfigurationData data = config.getTargetAndConfigurationData();
    // A configuration without target data is left unchanged.
    if (data == null) return;
    final CidrBuildTarget<?> newBuildTarget = buildHelper.findTarget(data.target);
    if (newBuildTarget != null) {
      // The data is replaced only when the target still resolves but its named build configuration
      // is gone: it falls back to the target's default configuration and notifies listeners; an
      // unresolved target is left as it was.
      if (buildHelper.findConfiguration(newBuildTarget, data.configurationName) == null) {
        config.setTargetAndConfigurationData(new BuildTargetAndConfigurationData(newBuildTarget, buildHelper.getDefaultConfiguration(newBuildTarget)));
        runManager.fireRunConfigurationChanged(settings);
      }
    }
  }

  @NotNull
  default List<? extends CidrBuildTarget<?>> getBuildTargets(@NotNull Project project) {
    return getBuildHelper(project).getTargets();
  }

  /**
   * Sorting is allowed unless an implementation overrides this.
   */
  default boolean canSortRunConfigurations(){
    return true;
  }
}
