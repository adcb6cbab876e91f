// Stand-in for the host platform: the default project (the template of new projects' settings).
package com.intellij.openapi.project;

public class DefaultProjectFactory {
  private static final DefaultProjectFactory INSTANCE = new DefaultProjectFactory();

  public static DefaultProjectFactory getInstance() {
    return INSTANCE;
  }

  public Project getDefaultProject() {
    return ProjectManager.getInstance().getDefaultProject();
  }
}
