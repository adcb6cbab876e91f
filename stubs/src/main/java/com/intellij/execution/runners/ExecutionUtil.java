// Stand-in for the host platform.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

/** Reports a run that could not start. */
public final class ExecutionUtil {
  private ExecutionUtil() {}

  /** Tells the user, in a notification of the tool window's group, why the task could not run. */
  /** Runs the configuration with the executor (on the target, when one is given), as choosing it in the run widget does. */
  public static void doRunConfiguration(com.intellij.execution.RunnerAndConfigurationSettings settings, com.intellij.execution.Executor executor,
                                        com.intellij.execution.ExecutionTarget target, Long executionId,
                                        com.intellij.openapi.actionSystem.DataContext dataContext) {
    try {
      ExecutionEnvironmentBuilder.create(executor, settings).target(target).buildAndExecute();
    }
    catch (com.intellij.execution.ExecutionException e) {
      handleExecutionError(settings.getConfiguration().getProject(), executor.getId(), settings.getName(), e);
    }
  }

  /** Runs the configuration with the executor on the project's active target. */
  public static void runConfiguration(com.intellij.execution.RunnerAndConfigurationSettings settings, com.intellij.execution.Executor executor) {
    try {
      ExecutionEnvironmentBuilder.create(executor, settings).activeTarget().buildAndExecute();
    }
    catch (com.intellij.execution.ExecutionException e) {
      handleExecutionError(settings.getConfiguration().getProject(), executor.getId(), settings.getName(), e);
    }
  }

  /** The builder of a run of the configuration with the executor; null when no runner can run it. */
  public static ExecutionEnvironmentBuilder createEnvironment(com.intellij.execution.Executor executor,
                                                              com.intellij.execution.RunnerAndConfigurationSettings settings) {
    if (ProgramRunner.getRunner(executor.getId(), settings.getConfiguration()) == null) return null;
    try {
      return ExecutionEnvironmentBuilder.create(executor, settings);
    }
    catch (com.intellij.execution.ExecutionException e) {
      return null;
    }
  }

  public static void handleExecutionError(Project project, String toolWindowId, String taskName, Throwable e) {
    String message = e.getMessage() != null ? e.getMessage() : e.toString();
    new Notification(toolWindowId, "Cannot run '" + taskName + "'", message, NotificationType.ERROR).notify(project);
  }

  /** The icon with the mark of something running (the icon itself here). */
  public static javax.swing.Icon getLiveIndicator(javax.swing.Icon base) {
    return base;
  }
}
