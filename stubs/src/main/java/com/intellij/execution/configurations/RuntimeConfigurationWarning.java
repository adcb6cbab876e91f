// Stand-in for the host platform.
package com.intellij.execution.configurations;

/** A run configuration problem that still lets it run. */
public class RuntimeConfigurationWarning extends RuntimeConfigurationException {
  public RuntimeConfigurationWarning(String message) {
    super(message);
  }
}
