// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.List;

/** Offers the targets a configuration can run on; registered at com.intellij.executionTargetProvider. */
public abstract class ExecutionTargetProvider {
  public static final ExtensionPointName<ExecutionTargetProvider> EXTENSION_NAME =
    ExtensionPointName.create("com.intellij.executionTargetProvider");

  public abstract List<ExecutionTarget> getTargets(Project project, RunConfiguration configuration);
}
