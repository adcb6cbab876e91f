/*
 * Exposes a smart node label model through SmartNodeLabelModel by forwarding to a
 * SmartNodeLabelModelDelegate. Placement, candidates and parameter creation each take a single
 * node layout, which is unwrapped to NodeLayoutDelegate. Model parameters are opaque Objects: the
 * create methods and getDefaultParameter produce them, getLabelPlacement accepts them, and they
 * cross the boundary through wrap and unwrap with Object.class.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.base.YList;
import com.intellij.openapi.graph.geom.OrientedRectangle;
import com.intellij.openapi.graph.geom.YDimension;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.layout.NodeLabelLayout;
import com.intellij.openapi.graph.layout.NodeLayout;
import com.intellij.openapi.graph.view.SmartNodeLabelModel;

import graphlib.view.SmartNodeLabelModelDelegate;
import graphlib.layout.NodeLabelLayoutDelegate;
import graphlib.layout.NodeLayoutDelegate;
import graphlib.geom.OrientedRectangleDelegate;
import graphlib.geom.YDimensionDelegate;

public class SmartNodeLabelModelImpl extends GraphBase implements SmartNodeLabelModel {
  private final SmartNodeLabelModelDelegate _delegee;

  public SmartNodeLabelModelImpl(final SmartNodeLabelModelDelegate delegee) {
    super(delegee);
    _delegee = delegee;
  }


  public OrientedRectangle getLabelPlacement(final YDimension size, final NodeLayout nodeLayout, final Object parameter) {
    // size and nodeLayout are unwrapped to their delegate types. parameter is unwrapped with
    // Object.class, mirroring how the create methods wrap their results, and the resulting
    // delegate rectangle is wrapped into an OrientedRectangle.
    return (OrientedRectangle) GraphBase.wrap(_delegee.getLabelPlacement((YDimensionDelegate) GraphBase.unwrap(size, YDimensionDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout, NodeLayoutDelegate.class), GraphBase.unwrap(parameter, Object.class)), OrientedRectangle.class);
  }

  public YList getLabelCandidates(final NodeLabelLayout label, final NodeLayout nodeLayout) {
    // The candidate list returned by the delegate is wrapped into a YList.
    return (YList) GraphBase.wrap(_delegee.getLabelCandidates((NodeLabelLayoutDelegate) GraphBase.unwrap(label, NodeLabelLayoutDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout, NodeLayoutDelegate.class)), YList.class);
  }

  public Object createModelParameter(final OrientedRectangle orientedRectangle, final NodeLayout nodeLayout) {
    // Turns a concrete rectangle around the given node layout back into an opaque parameter.
    return GraphBase.wrap(_delegee.createModelParameter((OrientedRectangleDelegate) GraphBase.unwrap(orientedRectangle, OrientedRectangleDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout, NodeLayoutDelegate.class)), Object.class);
  }

  /**
   * The distance property is held only by the delegate and is passed through unchecked.
   */
  public double getDistance() {
    return _delegee.getDistance();
  }

  public void setDistance(final double value) {
    _delegee.setDistance(value);
  }

  public Object getDefaultParameter() {
    return GraphBase.wrap(_delegee.getDefaultParameter(), Object.class);
  }

  public Object createSpecificModelParameter(final double alpha, final double beta, final double positiveOffsetX, final double negativeOffsetX, final double positiveOffsetY, final double negativeOffsetY, final double angle, final double distance) {
    // All eight values are forwarded positionally in this order: alpha, beta, the four offsets as
    // positive X, negative X, positive Y and negative Y, then angle and distance. Swapping two of
    // them at a call site is not detected here.
    return GraphBase.wrap(_delegee.createSpecificModelParameter(alpha, beta, positiveOffsetX, negativeOffsetX, positiveOffsetY, negativeOffsetY, angle, distance), Object.class);
  }

  public Object createDiscreteModelParameter(final int spot) {
    // spot is an int code passed unchanged, so the delegate decides which values are valid.
    return GraphBase.wrap(_delegee.createDiscreteModelParameter(spot), Object.class);
  }

  public Object createAlignedModelParameter(final OrientedRectangle v, final NodeLayout l, final int align) {
    // v and l are unwrapped to their delegate types, and align is an int code forwarded unchanged.
    return GraphBase.wrap(_delegee.createAlignedModelParameter((OrientedRectangleDelegate) GraphBase.unwrap(v, OrientedRectangleDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(l, NodeLayoutDelegate.class), align), Object.class);
  }
}
