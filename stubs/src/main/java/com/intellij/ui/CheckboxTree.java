// Stand-in for the host platform: a tree with check boxes (see CheckboxTreeBase).
package com.intellij.ui;

public class CheckboxTree extends CheckboxTreeBase {
  public CheckboxTree(CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root) {
    super(cellRenderer, root, new CheckPolicy(true, true, false, false));
  }

  public CheckboxTree(CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root, CheckPolicy checkPolicy) {
    super(cellRenderer, root, checkPolicy);
  }
}
