package com.jetbrains.cidr.execution;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.task.ProjectTaskManager;
import com.intellij.task.impl.ProjectModelBuildTaskImpl;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "Build" step before a C/C++ run configuration starts: builds the build configuration of the configuration's
 * target (incrementally) through the project's task runners; the configuration starts only when the build succeeded.
 */
public abstract class CidrBuildBeforeRunTaskProvider<T extends BeforeRunTask<?>> extends BeforeRunTaskProvider<T> {
  /** The id of the build step of C/C++ configurations that were saved before the compound build step. */
  public static final Key<BeforeRunTask<?>> ID = Key.create("CLION.BUILD");

  private static final Logger LOG = Logger.getInstance(CidrBuildBeforeRunTaskProvider.class);
  private static final long BUILD_TIMEOUT_MINUTES = 30;

  @Override
  public String getName() {
    return "Build";
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment environment, T task) {
    if (!(configuration instanceof CidrRunConfiguration<?, ?> cidrConfiguration)) return true;
    CidrBuildConfiguration buildConfiguration = getBuildConfiguration(cidrConfiguration);
    if (buildConfiguration == null) return true;
    Project project = configuration.getProject();
    ProjectTaskManager manager = ProjectTaskManager.getInstance(project);
    try {
      ProjectTaskManager.Result result = manager.run(CidrProjectTaskContextProvider.Companion.createContext(project, context),
                                                     new ProjectModelBuildTaskImpl<>(buildConfiguration, true))
        .blockingGet((int)TimeUnit.MINUTES.toSeconds(BUILD_TIMEOUT_MINUTES), TimeUnit.SECONDS);
      return result != null && !result.isAborted() && !result.hasErrors();
    }
    catch (TimeoutException e) {
      LOG.warn("build of " + buildConfiguration.getName() + " did not end in " + BUILD_TIMEOUT_MINUTES + " minutes");
      return false;
    }
  }

  /** The build configuration of the configuration's target: the one it names, or the target's default one. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected @Nullable CidrBuildConfiguration getBuildConfiguration(@NotNull CidrRunConfiguration<?, ?> configuration) {
    BuildTargetAndConfigurationData data = configuration.getTargetAndConfigurationData();
    if (data == null) return null;
    CidrBuildConfigurationHelper helper = configuration.getHelper();
    CidrBuildTarget target = helper.findTarget(data.target);
    return target == null ? null : helper.findConfiguration(target, data.configurationName);
  }
}
