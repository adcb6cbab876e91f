// Stand-in for the host platform: the projects open now.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

public final class ProjectUtilCore {
  private ProjectUtilCore() {
  }

  public static Project[] getOpenProjects() {
    return ProjectManager.getInstance().getOpenProjects();
  }
}
