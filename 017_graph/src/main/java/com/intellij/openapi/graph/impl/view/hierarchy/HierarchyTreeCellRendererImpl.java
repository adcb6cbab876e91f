/*
 * Adapts a delegate renderer to the HierarchyTreeCellRenderer interface. It forwards each call,
 * passing tree values through GraphBase.unwrap on the way in and through GraphBase.wrap on the way
 * out.
 */
package com.intellij.openapi.graph.impl.view.hierarchy;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.hierarchy.HierarchyTreeCellRenderer;

import java.awt.Component;

import javax.swing.JTree;

import z.F.z.M;

public class HierarchyTreeCellRendererImpl extends GraphBase implements HierarchyTreeCellRenderer
{
  private final M _delegee;

  public HierarchyTreeCellRendererImpl(final M delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  public Object getRootValue()
  {
    return GraphBase.wrap(_delegee.z(), Object.class);
  }

  public void setRootValue(final Object _o)
  {
    _delegee.z(GraphBase.unwrap(_o, Object.class));
  }

  /**
   * Only the cell value is unwrapped. The tree, the four flags and the row index reach the
   * delegate unchanged, and the delegate's component is returned as is.
   */
  public Component getTreeCellRendererComponent(final JTree _jTree, final Object _o, final boolean _b, final boolean _b1, final boolean _b2, final int _i, final boolean _b3)
  {
    return _delegee.getTreeCellRendererComponent(_jTree, GraphBase.unwrap(_o, Object.class), _b, _b1, _b2, _i, _b3);
  }
}
