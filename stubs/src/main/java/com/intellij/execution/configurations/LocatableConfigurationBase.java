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

  /** Whether the name is the one the configuration suggests. */
  public boolean isGeneratedName() {
    String suggested = suggestedName();
    return suggested != null && suggested.equals(getName());
  }

  /** Takes the suggested name. */
  public void setGeneratedName() {
    String suggested = suggestedName();
    if (suggested != null) setName(suggested);
  }
}
