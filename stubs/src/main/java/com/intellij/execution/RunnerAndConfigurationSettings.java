// Stand-in for the host platform.
package com.intellij.execution;

/** A run configuration as the run manager keeps it. */
public interface RunnerAndConfigurationSettings {
  String getName();

  /** Tells the configuration apart from others of the same name. */
  default String getUniqueID() {
    return getName();
  }

  /** Whether the configuration's editor is shown before it runs. */
  default boolean isEditBeforeRun() {
    return false;
  }

  default void setEditBeforeRun(boolean value) {
    throw new UnsupportedOperationException("settings kept by no run manager: " + getName());
  }

  default com.intellij.execution.configurations.RunConfiguration getConfiguration() {
    throw new UnsupportedOperationException("settings without a configuration: " + getName());
  }
}
