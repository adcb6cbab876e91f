// Stand-in for the host platform: a tree that drags and drops through DnDManager.
package com.intellij.ide.dnd.aware;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class DnDAwareTree extends Tree {
  public DnDAwareTree() {
    super();
  }

  public DnDAwareTree(TreeModel model) {
    super(model);
  }

  public DnDAwareTree(TreeNode root) {
    super(root);
  }
}
