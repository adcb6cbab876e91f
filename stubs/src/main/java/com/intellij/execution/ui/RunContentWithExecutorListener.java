// Stand-in for the host platform.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.util.messages.Topic;

/** Hears the run content shown being selected or removed (a projectListener or TOPIC subscriber). */
public interface RunContentWithExecutorListener {
  @Topic.ProjectLevel
  Topic<RunContentWithExecutorListener> TOPIC = new Topic<>("Run Content", RunContentWithExecutorListener.class);

  void contentSelected(RunContentDescriptor descriptor, Executor executor);

  default void contentRemoved(RunContentDescriptor descriptor, Executor executor) {
  }
}
