// Stand-in for the host platform: the tree of a tree table (its rows are the table's rows).
package com.intellij.ui.treeStructure.treetable;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.tree.TreeModel;

public class TreeTableTree extends Tree {
  private final TreeTable myTreeTable;

  public TreeTableTree(TreeModel model, TreeTable treeTable) {
    super(model);
    myTreeTable = treeTable;
  }

  public TreeTable getTreeTable() {
    return myTreeTable;
  }
}
