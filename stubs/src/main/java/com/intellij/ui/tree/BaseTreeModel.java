// Stand-in for the host platform: a tree model whose nodes give their children as a list.
package com.intellij.ui.tree;

import java.util.List;

public abstract class BaseTreeModel<T> extends AbstractTreeModel {
  public abstract List<? extends T> getChildren(Object parent);

  @Override
  public Object getChild(Object parent, int index) {
    List<? extends T> children = getChildren(parent);
    return children != null && 0 <= index && index < children.size() ? children.get(index) : null;
  }

  @Override
  public int getChildCount(Object parent) {
    List<? extends T> children = getChildren(parent);
    return children == null ? 0 : children.size();
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    List<? extends T> children = getChildren(parent);
    return children == null ? -1 : children.indexOf(child);
  }

  @Override
  public boolean isLeaf(Object node) {
    return getChildCount(node) == 0;
  }
}
