/*
 * Adapts a delegate node realizer to ProxyAutoBoundsNodeRealizer and adds auto-bounds settings to
 * the inherited proxy shape behaviour. The same delegate goes to the superclass and is also kept
 * here under its own type, so inherited and added methods act on one object. Geometry passes
 * through GraphBase.wrap or unwrap, except AWT Insets and Rectangle2D, which cross unchanged.
 */
package com.intellij.openapi.graph.impl.view.hierarchy;

import com.intellij.openapi.graph.geom.YDimension;
import com.intellij.openapi.graph.geom.YInsets;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.impl.view.ProxyShapeNodeRealizerImpl;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.graph.view.hierarchy.ProxyAutoBoundsNodeRealizer;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import z.F.kq;
import z.F.z.C;
import z.z.A;

public class ProxyAutoBoundsNodeRealizerImpl extends ProxyShapeNodeRealizerImpl implements ProxyAutoBoundsNodeRealizer
{
  private final C _delegee;

  public ProxyAutoBoundsNodeRealizerImpl(final C delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  @Override
  public NodeRealizer createCopy(final NodeRealizer node)
  {
    // The argument is unwrapped to the delegate's realizer type and the copy is wrapped back. If
    // the unwrapped argument is not of that type, the cast throws ClassCastException.
    return (NodeRealizer) GraphBase.wrap(_delegee.createCopy((kq) GraphBase.unwrap(node, kq.class)), NodeRealizer.class);
  }

  public YInsets getAutoBoundsInsets()
  {
    return (YInsets) GraphBase.wrap(_delegee.z(), YInsets.class);
  }

  public void setAutoBoundsInsets(final Insets i)
  {
    _delegee.z(i);
  }

  public void setAutoBoundsInsets(final YInsets i)
  {
    _delegee.z((A) GraphBase.unwrap(i, A.class));
  }

  public boolean isAutoBoundsEnabled()
  {
    return _delegee.z();
  }

  public void setAutoBoundsEnabled(final boolean enabled)
  {
    _delegee.z(enabled);
  }

  public Rectangle2D getMinimalAutoBounds()
  {
    return _delegee.z();
  }

  public YDimension getMinimumSize()
  {
    return (YDimension) GraphBase.wrap(_delegee.z(), YDimension.class);
  }

  public YDimension getMaximumSize()
  {
    return (YDimension) GraphBase.wrap(_delegee.g(), YDimension.class);
  }
}
