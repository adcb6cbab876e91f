// Stand-in for the host platform.
package com.intellij.task;

import com.intellij.openapi.roots.ProjectModelBuildableElement;

/** Builds one element of the project model. */
public interface ProjectModelBuildTask<T extends ProjectModelBuildableElement> extends ProjectTask {
  T getBuildableElement();

  boolean isIncrementalBuild();
}
