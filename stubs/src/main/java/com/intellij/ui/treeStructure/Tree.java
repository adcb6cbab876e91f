// Stand-in for the host platform: a tree that shows a text while it is empty and finds selected nodes by class.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class Tree extends JTree implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText(this);

  public Tree() {
    this(new DefaultTreeModel(new DefaultMutableTreeNode()));
  }

  public Tree(TreeNode root) {
    this(new DefaultTreeModel(root));
  }

  public Tree(TreeModel model) {
    super(model);
  }

  @Override
  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public boolean isEmpty() {
    TreeModel model = getModel();
    return model == null || model.getRoot() == null || (!isRootVisible() && model.getChildCount(model.getRoot()) == 0);
  }

  public interface NodeFilter<T> {
    boolean accept(T node);
  }

  /** The selected nodes of the class (user objects of DefaultMutableTreeNodes count), that the filter accepts. */
  @SuppressWarnings("unchecked")
  public <T> T[] getSelectedNodes(Class<T> nodeType, NodeFilter<? super T> filter) {
    List<T> result = new ArrayList<>();
    TreePath[] paths = getSelectionPaths();
    if (paths != null) {
      for (TreePath path : paths) {
        Object last = path.getLastPathComponent();
        if (!nodeType.isInstance(last) && last instanceof DefaultMutableTreeNode n) last = n.getUserObject();
        if (nodeType.isInstance(last) && (filter == null || filter.accept((T)last))) result.add((T)last);
      }
    }
    return result.toArray((T[])Array.newInstance(nodeType, 0));
  }

  public boolean isFileColorsEnabled() {
    return false;
  }

  public void setPaintBusy(boolean paintBusy) {}
}
