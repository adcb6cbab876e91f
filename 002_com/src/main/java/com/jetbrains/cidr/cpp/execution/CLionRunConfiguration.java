/*
 * Abstract run configuration that extends OCRunConfiguration without changing its behavior, adds
 * the executable-data and explicit-build-target interfaces, and exposes a debug-profiles flag.
 */
package com.jetbrains.cidr.cpp.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.CidrExecutableDataHolder;
import com.jetbrains.cidr.lang.workspace.OCRunConfiguration;

import org.jetbrains.annotations.ApiStatus;

public abstract class CLionRunConfiguration<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>>
  extends OCRunConfiguration<BC, TARGET>
  implements CidrExecutableDataHolder, ExplicitBuildTargetHolder {

  public CLionRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /**
   * Always true here; a subclass can override it to turn debug profiles off for its
   * configurations.
   */
  @ApiStatus.Experimental
  public boolean debugProfilesEnabled() {
    return true;
  }
}
