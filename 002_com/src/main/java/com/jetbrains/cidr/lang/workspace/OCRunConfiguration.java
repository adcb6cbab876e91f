package com.jetbrains.cidr.lang.workspace;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.CidrRunConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C/C++ run configuration whose program is built with the compiler settings of a resolve configuration.
 */
public abstract class OCRunConfiguration<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>>
  extends CidrRunConfiguration<BC, TARGET> {

  protected OCRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /** The compiler settings the program is built with on the target; none when the build system gives none. */
  public @Nullable OCResolveConfiguration getResolveConfiguration(@NotNull ExecutionTarget target) {
    return null;
  }
}
