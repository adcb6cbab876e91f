// Stand-in for the host platform: a node of the project view, standing for a file or folder.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ProjectViewNode<Value> extends AbstractTreeNode<Value> {
  protected ProjectViewNode(Project project, Value value) {
    super(project, value);
  }

  /** The file the node stands for, if any. */
  public VirtualFile getVirtualFile() {
    return null;
  }
}
