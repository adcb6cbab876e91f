// Stand-in for the host platform.
package com.intellij.task;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.concurrency.Promise;

/** Runs the build tasks it accepts; registered at com.intellij.projectTaskRunner. */
public abstract class ProjectTaskRunner {
  public static final ExtensionPointName<ProjectTaskRunner> EP_NAME = ExtensionPointName.create("com.intellij.projectTaskRunner");

  /** How a run of tasks ended. */
  public interface Result {
    boolean isAborted();

    boolean hasErrors();
  }

  public boolean canRun(ProjectTask projectTask) {
    return false;
  }

  public boolean canRun(Project project, ProjectTask projectTask) {
    return canRun(projectTask);
  }

  public boolean canRun(Project project, ProjectTask projectTask, ProjectTaskContext context) {
    return canRun(project, projectTask);
  }

  public abstract Promise<Result> run(Project project, ProjectTaskContext context, ProjectTask... tasks);
}
