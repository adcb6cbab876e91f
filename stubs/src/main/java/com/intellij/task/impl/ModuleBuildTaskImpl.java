// Stand-in for the host platform.
package com.intellij.task.impl;

import com.intellij.openapi.module.Module;
import com.intellij.task.ModuleBuildTask;

/** Builds one module. */
public class ModuleBuildTaskImpl implements ModuleBuildTask {
  private final Module module;
  private final boolean incrementalBuild;

  public ModuleBuildTaskImpl(Module module, boolean incrementalBuild) {
    this.module = module;
    this.incrementalBuild = incrementalBuild;
  }

  @Override
  public Module getModule() {
    return module;
  }

  @Override
  public boolean isIncrementalBuild() {
    return incrementalBuild;
  }

  @Override
  public String getPresentableName() {
    return "Module '" + module.getName() + "' build task";
  }
}
