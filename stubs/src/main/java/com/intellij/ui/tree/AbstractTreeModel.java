// Stand-in for the host platform: a tree model that keeps its listeners and fires their events.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeModel implements TreeModel, Disposable {
  protected final EventListenerList listeners = new EventListenerList();

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(TreeModelListener.class, l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(TreeModelListener.class, l);
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {}

  @Override
  public void dispose() {
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) listeners.remove(TreeModelListener.class, l);
  }

  private TreeModelEvent event(TreePath path, int[] indices, Object[] children) {
    return new TreeModelEvent(this, path, indices, children);
  }

  protected void treeNodesChanged(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent e = event(path, indices, children);
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) l.treeNodesChanged(e);
  }

  protected void treeNodesInserted(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent e = event(path, indices, children);
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) l.treeNodesInserted(e);
  }

  protected void treeNodesRemoved(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent e = event(path, indices, children);
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) l.treeNodesRemoved(e);
  }

  /** The structure under the path (the whole tree for null) changed. */
  protected void treeStructureChanged(TreePath path, int[] indices, Object[] children) {
    TreeModelEvent e = event(path, indices, children);
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) l.treeStructureChanged(e);
  }
}
