// Stand-in for the host platform: expands every node of a tree.
package com.intellij.ui.treeStructure.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.JTree;

public class ExpandAllAction extends DumbAwareAction {
  protected final JTree myTree;

  public ExpandAllAction(JTree tree) {
    super("Expand All");
    myTree = tree;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    TreeUtil.promiseExpandAll(myTree);
  }
}
