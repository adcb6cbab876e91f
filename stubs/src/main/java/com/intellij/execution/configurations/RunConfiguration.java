// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

/** A run configuration of a project. */
public interface RunConfiguration extends RunProfile {
  Project getProject();
}
