// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

/** Hears the project's run configurations being added, removed or changed (a projectListener or TOPIC subscriber). */
public interface RunManagerListener {
  @Topic.ProjectLevel
  Topic<RunManagerListener> TOPIC = new Topic<>("RunManager", RunManagerListener.class);

  default void runConfigurationAdded(RunnerAndConfigurationSettings settings) {}

  default void runConfigurationRemoved(RunnerAndConfigurationSettings settings) {}

  default void runConfigurationChanged(RunnerAndConfigurationSettings settings, String existingId) {}

  default void runConfigurationSelected(RunnerAndConfigurationSettings settings) {}

  default void beginUpdate() {}

  default void endUpdate() {}
}
