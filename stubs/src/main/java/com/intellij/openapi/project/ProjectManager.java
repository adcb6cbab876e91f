// Stand-in for the host platform.
package com.intellij.openapi.project;

import com.intellij.host.HostProject;

public final class ProjectManager {
  /** Application topic: projects opening and closing (HostProject.close publishes projectClosingBeforeSave). */
  public static final com.intellij.util.messages.Topic<ProjectManagerListener> TOPIC =
    new com.intellij.util.messages.Topic<>("project manager", ProjectManagerListener.class);
  private static final ProjectManager INSTANCE = new ProjectManager();

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public Project getDefaultProject() {
    return HostProject.defaultProject();
  }

  public Project[] getOpenProjects() {
    return HostProject.openProjects().toArray(new Project[0]);
  }
}
