// Stand-in for the host platform.
package com.intellij.task.impl;

import com.intellij.openapi.roots.ProjectModelBuildableElement;
import com.intellij.task.ProjectModelBuildTask;

/** Builds one element of the project model. */
public class ProjectModelBuildTaskImpl<T extends ProjectModelBuildableElement> implements ProjectModelBuildTask<T> {
  private final T element;
  private final boolean incrementalBuild;

  public ProjectModelBuildTaskImpl(T element, boolean incrementalBuild) {
    this.element = element;
    this.incrementalBuild = incrementalBuild;
  }

  @Override
  public T getBuildableElement() {
    return element;
  }

  @Override
  public boolean isIncrementalBuild() {
    return incrementalBuild;
  }

  @Override
  public String getPresentableName() {
    return "Project model element '" + element + "' build task";
  }
}
