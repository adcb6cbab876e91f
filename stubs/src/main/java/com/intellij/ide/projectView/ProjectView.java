// Stand-in for the host platform: the project view (the stand-in shows none; refreshes and selections are counted).
package com.intellij.ide.projectView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.treeStructure.ProjectViewUpdateCause;

import java.util.Map;
import java.util.WeakHashMap;

public class ProjectView {
  private static final Map<Project, ProjectView> INSTANCES = new WeakHashMap<>();
  private int myRefreshCount;
  private VirtualFile mySelected;

  public static synchronized ProjectView getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new ProjectView());
  }

  public void refresh(ProjectViewUpdateCause cause) {
    myRefreshCount++;
  }

  public void refresh() {
    myRefreshCount++;
  }

  public void select(Object element, VirtualFile file, boolean requestFocus) {
    mySelected = file;
  }

  public VirtualFile getSelectedFile() {
    return mySelected;
  }
}
