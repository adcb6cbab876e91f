// Stand-in for the host platform: expands and collapses a JTree.
package com.intellij.ide;

import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.JTree;

public class DefaultTreeExpander implements TreeExpander {
  private final JTree myTree;

  public DefaultTreeExpander(JTree tree) {
    myTree = tree;
  }

  @Override
  public void expandAll() {
    TreeUtil.promiseExpandAll(myTree);
  }

  @Override
  public boolean canExpand() {
    return myTree.isShowing() || myTree.getRowCount() > 0;
  }

  @Override
  public void collapseAll() {
    TreeUtil.collapseAll(myTree, 0);
  }

  @Override
  public boolean canCollapse() {
    return myTree.getRowCount() > 0;
  }
}
