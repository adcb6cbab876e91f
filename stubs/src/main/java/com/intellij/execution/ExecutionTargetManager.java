// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds where a configuration runs: the targets the registered providers offer for it (the local machine when they offer
 * none), and the project's active target, used when the configuration can run on it.
 */
public final class ExecutionTargetManager {
  private static final Map<Project, ExecutionTargetManager> INSTANCES = new ConcurrentHashMap<>();
  private final Project project;
  private volatile ExecutionTarget activeTarget = ExecutionTarget.LOCAL;

  private ExecutionTargetManager(Project project) {
    this.project = project;
  }

  public static ExecutionTargetManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, ExecutionTargetManager::new);
  }

  /** The active target when the configuration can run on it, else the first target it can run on. */
  public ExecutionTarget findTarget(RunConfiguration configuration) {
    ExecutionTarget active = activeTarget;
    if (configuration == null || canRun(configuration, active)) return active;
    List<ExecutionTarget> targets = getTargetsFor(configuration);
    for (ExecutionTarget target : targets) {
      if (target.canRun(configuration)) return target;
    }
    return targets.isEmpty() ? ExecutionTarget.LOCAL : targets.get(0);
  }

  public boolean canRun(RunConfiguration configuration, ExecutionTarget target) {
    return target != null && getTargetsFor(configuration).contains(target) && target.canRun(configuration);
  }

  public List<ExecutionTarget> getTargetsFor(RunConfiguration configuration) {
    List<ExecutionTarget> targets = new ArrayList<>();
    for (ExecutionTargetProvider provider : ExecutionTargetProvider.EXTENSION_NAME.getExtensionList()) {
      targets.addAll(provider.getTargets(project, configuration));
    }
    return targets.isEmpty() ? List.of(ExecutionTarget.LOCAL) : targets;
  }

  public ExecutionTarget getActiveTarget() {
    return activeTarget;
  }

  public static ExecutionTarget getActiveTarget(Project project) {
    return getInstance(project).getActiveTarget();
  }

  public void setActiveTarget(ExecutionTarget target) {
    activeTarget = target == null ? ExecutionTarget.LOCAL : target;
  }
}
