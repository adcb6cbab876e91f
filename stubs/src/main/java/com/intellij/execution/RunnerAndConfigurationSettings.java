// Stand-in for the host platform.
package com.intellij.execution;

/** A run configuration as the run manager keeps it. */
public interface RunnerAndConfigurationSettings {
  String getName();
}
