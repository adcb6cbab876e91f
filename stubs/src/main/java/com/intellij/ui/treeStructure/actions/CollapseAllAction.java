// Stand-in for the host platform: collapses every node of a tree.
package com.intellij.ui.treeStructure.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.JTree;

public class CollapseAllAction extends DumbAwareAction {
  protected final JTree myTree;

  public CollapseAllAction(JTree tree) {
    super("Collapse All");
    myTree = tree;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    TreeUtil.collapseAll(myTree, 0);
  }
}
