// Stand-in for the host platform.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The contents the runs of a project show, by executor; the newest is selected. */
@Service(Service.Level.PROJECT)
public final class RunContentManager {
  private record Shown(Executor executor, RunContentDescriptor descriptor) {}

  private final List<Shown> contents = new CopyOnWriteArrayList<>();
  private volatile RunContentDescriptor selected;

  public static RunContentManager getInstance(Project project) {
    return project.getService(RunContentManager.class);
  }

  public void showRunContent(Executor executor, RunContentDescriptor descriptor) {
    contents.add(new Shown(executor, descriptor));
    selected = descriptor;
  }

  public List<RunContentDescriptor> getAllDescriptors() {
    return contents.stream().map(Shown::descriptor).toList();
  }

  public RunContentDescriptor getSelectedContent() {
    return selected;
  }

  /** Selects the content that shows the process. */
  public void toFrontRunContent(Executor executor, ProcessHandler handler) {
    for (Shown shown : contents) {
      if (shown.descriptor().getProcessHandler() == handler) selected = shown.descriptor();
    }
  }

  public boolean removeRunContent(Executor executor, RunContentDescriptor descriptor) {
    if (selected == descriptor) selected = null;
    return contents.removeIf(shown -> shown.descriptor() == descriptor);
  }
}
