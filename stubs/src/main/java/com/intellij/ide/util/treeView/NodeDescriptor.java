// Stand-in for the host platform: a node of a tree structure, with its parent and shown form.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor<?> myParentDescriptor;
  protected String myName;
  protected Icon myClosedIcon;

  protected NodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  public NodeDescriptor<?> getParentDescriptor() {
    return myParentDescriptor;
  }

  public Project getProject() {
    return myProject;
  }

  /** Recomputes how the node is shown; true when that changed. */
  public abstract boolean update();

  public abstract E getElement();

  public Icon getIcon() {
    return myClosedIcon;
  }

  @Override
  public String toString() {
    return myName;
  }
}
