// Stand-in for the host platform: tree model listeners told, in turn, of each event.
package com.intellij.util.ui.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TreeModelListenerList implements TreeModelListener {
  private final List<TreeModelListener> myListeners = new CopyOnWriteArrayList<>();

  public void add(TreeModelListener listener) {
    myListeners.add(listener);
  }

  public void remove(TreeModelListener listener) {
    myListeners.remove(listener);
  }

  @Override
  public void treeNodesChanged(TreeModelEvent e) {
    for (TreeModelListener l : myListeners) l.treeNodesChanged(e);
  }

  @Override
  public void treeNodesInserted(TreeModelEvent e) {
    for (TreeModelListener l : myListeners) l.treeNodesInserted(e);
  }

  @Override
  public void treeNodesRemoved(TreeModelEvent e) {
    for (TreeModelListener l : myListeners) l.treeNodesRemoved(e);
  }

  @Override
  public void treeStructureChanged(TreeModelEvent e) {
    for (TreeModelListener l : myListeners) l.treeStructureChanged(e);
  }
}
