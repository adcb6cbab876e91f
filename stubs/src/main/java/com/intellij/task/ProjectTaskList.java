// Stand-in for the host platform.
package com.intellij.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

/** Several tasks run as one. */
public final class ProjectTaskList extends ArrayList<ProjectTask> implements ProjectTask {
  public ProjectTaskList(Collection<? extends ProjectTask> tasks) {
    super(tasks);
  }

  @Override
  public String getPresentableName() {
    return stream().map(ProjectTask::getPresentableName).collect(Collectors.joining(", "));
  }
}
