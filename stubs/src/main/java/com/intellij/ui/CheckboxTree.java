// Stand-in for the host platform: a tree with check boxes (see CheckboxTreeBase).
package com.intellij.ui;

public class CheckboxTree extends CheckboxTreeBase {
  public CheckboxTree(CheckboxTreeBase.CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root) {
    super(cellRenderer, root, new CheckPolicy(true, true, false, false));
  }

  public CheckboxTree(CheckboxTreeBase.CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root, CheckPolicy checkPolicy) {
    super(cellRenderer, root, checkPolicy);
  }

  /** The renderer of a check box tree's rows (the base's, named by this class too). */
  public static class CheckboxTreeCellRenderer extends CheckboxTreeBase.CheckboxTreeCellRenderer {
    public CheckboxTreeCellRenderer() {
    }

    public CheckboxTreeCellRenderer(boolean opaque) {
      super(opaque);
    }

    public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) {
      super(opaque, usePartialStatusForParentNodes);
    }
  }
}
