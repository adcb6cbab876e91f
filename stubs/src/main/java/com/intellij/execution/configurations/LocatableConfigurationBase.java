// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

/** A run configuration that can be made from a place in the code. */
public abstract class LocatableConfigurationBase<T> extends RunConfigurationBase<T> {
  protected LocatableConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /** The name the configuration suggests for itself from its settings; null for none. */
  public String suggestedName() {
    return null;
  }
}
