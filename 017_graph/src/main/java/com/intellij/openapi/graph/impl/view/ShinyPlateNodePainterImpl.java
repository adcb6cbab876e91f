/*
 * Exposes a shiny plate node painter through ShinyPlateNodePainter by forwarding its shadow,
 * radius and shadow-color properties to a ShinyPlateNodePainterDelegate. The same delegate is also
 * handed to AbstractCustomNodePainterImpl.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.graph.view.ShinyPlateNodePainter;

import java.awt.Color;

import graphlib.view.NodeRealizerDelegate;
import graphlib.view.ShinyPlateNodePainterDelegate;

public class ShinyPlateNodePainterImpl extends AbstractCustomNodePainterImpl implements ShinyPlateNodePainter {
  private final ShinyPlateNodePainterDelegate _delegee;

  public ShinyPlateNodePainterImpl(final ShinyPlateNodePainterDelegate delegee) {
    super(delegee);
    _delegee = delegee;
  }


  public boolean isDrawShadow() {
    return _delegee.isDrawShadow();
  }

  public void setDrawShadow(final boolean value) {
    _delegee.setDrawShadow(value);
  }

  public double getRadius() {
    return _delegee.getRadius();
  }

  /**
   * The radius is passed through unchecked, so any range rule belongs to the delegate.
   */
  public void setRadius(final double value) {
    _delegee.setRadius(value);
  }

  public Color getShadowColor() {
    return _delegee.getShadowColor();
  }

  public void setShadowColor(final Color value) {
    _delegee.setShadowColor(value);
  }

  /**
   * The realizer is unwrapped to its delegate, so the hit test runs against the delegate's view of
   * the node.
   */
  public boolean contains(final NodeRealizer nr, final double x, final double y) {
    return _delegee.contains((NodeRealizerDelegate) GraphBase.unwrap(nr, NodeRealizerDelegate.class), x, y);
  }
}
