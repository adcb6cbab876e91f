// Stand-in for the host platform.
package com.intellij.task;

import com.intellij.openapi.module.Module;

/** Builds one module. */
public interface ModuleBuildTask extends ProjectTask {
  Module getModule();

  boolean isIncrementalBuild();
}
