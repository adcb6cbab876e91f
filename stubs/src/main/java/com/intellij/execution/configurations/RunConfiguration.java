// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

/** A run configuration of a project. */
public interface RunConfiguration extends RunProfile {
  Project getProject();

  default ConfigurationFactory getFactory() {
    return null;
  }

  default ConfigurationType getType() {
    ConfigurationFactory factory = getFactory();
    return factory != null ? factory.getType() : null;
  }
}
