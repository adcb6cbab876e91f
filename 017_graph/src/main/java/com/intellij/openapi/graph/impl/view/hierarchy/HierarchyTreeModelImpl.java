/*
 * Exposes a delegate tree model through the HierarchyTreeModel interface so that a JTree can read
 * it. Node objects cross in both directions: arguments go through GraphBase.unwrap before they
 * reach the delegate, and returned nodes go through GraphBase.wrap. Listeners, the child
 * comparator and tree paths are passed through as they are.
 */
package com.intellij.openapi.graph.impl.view.hierarchy;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.hierarchy.HierarchyTreeModel;

import java.util.Comparator;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import z.F.z.zw;

public class HierarchyTreeModelImpl extends GraphBase implements HierarchyTreeModel
{
  private final zw _delegee;

  public HierarchyTreeModelImpl(final zw delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  public void dispose()
  {
    _delegee.l();
  }

  public void setChildComparator(final Comparator _comparator)
  {
    _delegee.z(_comparator);
  }

  public Comparator getChildComparator()
  {
    return _delegee.l();
  }

  public void addTreeModelListener(final TreeModelListener _treeModelListener)
  {
    _delegee.addTreeModelListener(_treeModelListener);
  }

  public void removeTreeModelListener(final TreeModelListener _treeModelListener)
  {
    _delegee.removeTreeModelListener(_treeModelListener);
  }

  public Object getChild(final Object _o, final int _i)
  {
    return GraphBase.wrap(_delegee.getChild(GraphBase.unwrap(_o, Object.class), _i), Object.class);
  }

  public int getChildCount(final Object _o)
  {
    return _delegee.getChildCount(GraphBase.unwrap(_o, Object.class));
  }

  /**
   * Both the parent and the child are unwrapped before the lookup, to match the wrapping applied
   * to nodes returned by getChild and getRoot.
   */
  public int getIndexOfChild(final Object _o, final Object _o1)
  {
    return _delegee.getIndexOfChild(GraphBase.unwrap(_o, Object.class), GraphBase.unwrap(_o1, Object.class));
  }

  public Object getRoot()
  {
    return GraphBase.wrap(_delegee.getRoot(), Object.class);
  }

  public boolean isLeaf(final Object _o)
  {
    return _delegee.isLeaf(GraphBase.unwrap(_o, Object.class));
  }

  /**
   * Only the new value is unwrapped. The TreePath is passed exactly as the caller built it.
   */
  public void valueForPathChanged(final TreePath _treePath, final Object _o)
  {
    _delegee.valueForPathChanged(_treePath, GraphBase.unwrap(_o, Object.class));
  }
}
