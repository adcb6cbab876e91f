/*
 * Exposes a smart edge label model through SmartEdgeLabelModel by forwarding to a
 * SmartEdgeLabelModelDelegate. The simple properties (auto rotation, auto flipping, default angle
 * and default distance) pass through as primitives. The geometry methods take a label size or
 * label layout, an edge layout and two node layouts, unwrap each one to its delegate type, and
 * wrap the rectangle, list or parameter that comes back. Model parameters are opaque Objects that
 * cross the boundary through wrap and unwrap with Object.class. The create methods produce them,
 * and getLabelPlacement takes them back.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.base.YList;
import com.intellij.openapi.graph.geom.OrientedRectangle;
import com.intellij.openapi.graph.geom.YDimension;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.layout.EdgeLabelLayout;
import com.intellij.openapi.graph.layout.EdgeLayout;
import com.intellij.openapi.graph.layout.NodeLayout;
import com.intellij.openapi.graph.view.MoveLabelMode;
import com.intellij.openapi.graph.view.SmartEdgeLabelModel;

import graphlib.view.SmartEdgeLabelModelDelegate;
import graphlib.layout.EdgeLabelLayoutDelegate;
import graphlib.layout.EdgeLayoutDelegate;
import graphlib.layout.NodeLayoutDelegate;
import graphlib.geom.OrientedRectangleDelegate;
import graphlib.geom.YDimensionDelegate;

public class SmartEdgeLabelModelImpl extends GraphBase implements SmartEdgeLabelModel {
  private final SmartEdgeLabelModelDelegate _delegee;

  public SmartEdgeLabelModelImpl(final SmartEdgeLabelModelDelegate delegee) {
    super(delegee);
    _delegee = delegee;
  }


  /**
   * The auto rotation and auto flipping flags live only in the delegate, and this wrapper caches
   * nothing.
   */
  public boolean isAutoRotationEnabled() {
    return _delegee.isAutoRotationEnabled();
  }

  public void setAutoRotationEnabled(final boolean enabled) {
    _delegee.setAutoRotationEnabled(enabled);
  }

  public boolean isAutoFlippingEnabled() {
    return _delegee.isAutoFlippingEnabled();
  }

  public void setAutoFlippingEnabled(final boolean enabled) {
    _delegee.setAutoFlippingEnabled(enabled);
  }

  /**
   * The default angle and distance are passed unchanged, so their units and ranges are the
   * delegate's.
   */
  public double getDefaultAngle() {
    return _delegee.getDefaultAngle();
  }

  public void setDefaultAngle(final double angle) {
    _delegee.setDefaultAngle(angle);
  }

  public double getDefaultDistance() {
    return _delegee.getDefaultDistance();
  }

  public void setDefaultDistance(final double distance) {
    _delegee.setDefaultDistance(distance);
  }

  public Object getDefaultParameter() {
    // The default parameter is wrapped as a plain Object, so callers treat it as opaque and hand
    // it back to getLabelPlacement as is.
    return GraphBase.wrap(_delegee.getDefaultParameter(), Object.class);
  }

  public Object createDiscreteModelParameter(final int spot) {
    // spot is an int code forwarded unchanged, and the delegate decides which values it accepts.
    return GraphBase.wrap(_delegee.createDiscreteModelParameter(spot), Object.class);
  }

  public OrientedRectangle getLabelPlacement(final YDimension size, final EdgeLayout edgeLayout, final NodeLayout nodeLayout, final NodeLayout nodeLayout1, final Object parameter) {
    // The two node layouts are forwarded positionally, nodeLayout first and nodeLayout1 second, so
    // call sites must keep that order consistent. parameter is unwrapped with Object.class,
    // mirroring how the create methods wrap their results.
    return (OrientedRectangle) GraphBase.wrap(_delegee.getLabelPlacement((YDimensionDelegate) GraphBase.unwrap(size, YDimensionDelegate.class), (EdgeLayoutDelegate) GraphBase.unwrap(edgeLayout, EdgeLayoutDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout, NodeLayoutDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout1, NodeLayoutDelegate.class), GraphBase.unwrap(parameter, Object.class)), OrientedRectangle.class);
  }

  public YList getLabelCandidates(final EdgeLabelLayout label, final EdgeLayout edgeLayout, final NodeLayout nodeLayout, final NodeLayout nodeLayout1) {
    // The candidates come back as the delegate's list, wrapped into a YList.
    return (YList) GraphBase.wrap(_delegee.getLabelCandidates((EdgeLabelLayoutDelegate) GraphBase.unwrap(label, EdgeLabelLayoutDelegate.class), (EdgeLayoutDelegate) GraphBase.unwrap(edgeLayout, EdgeLayoutDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout, NodeLayoutDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout1, NodeLayoutDelegate.class)), YList.class);
  }

  public Object createModelParameter(final OrientedRectangle orientedRectangle, final EdgeLayout edgeLayout, final NodeLayout nodeLayout, final NodeLayout nodeLayout1) {
    // This builds a parameter from a concrete oriented rectangle, using the same positional order
    // of the edge layout and the two node layouts as getLabelPlacement.
    return GraphBase.wrap(_delegee.createModelParameter((OrientedRectangleDelegate) GraphBase.unwrap(orientedRectangle, OrientedRectangleDelegate.class), (EdgeLayoutDelegate) GraphBase.unwrap(edgeLayout, EdgeLayoutDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout, NodeLayoutDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout1, NodeLayoutDelegate.class)), Object.class);
  }

  public Object createRelativeModelParameter(final OrientedRectangle orientedRectangle, final EdgeLayout edgeLayout, final NodeLayout nodeLayout, final NodeLayout nodeLayout1) {
    // Takes the same inputs as createModelParameter but calls the delegate's relative variant. The
    // result is again an opaque Object.
    return GraphBase.wrap(_delegee.createRelativeModelParameter((OrientedRectangleDelegate) GraphBase.unwrap(orientedRectangle, OrientedRectangleDelegate.class), (EdgeLayoutDelegate) GraphBase.unwrap(edgeLayout, EdgeLayoutDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout, NodeLayoutDelegate.class), (NodeLayoutDelegate) GraphBase.unwrap(nodeLayout1, NodeLayoutDelegate.class)), Object.class);
  }

  public MoveLabelMode.MoveLabelHelper createMoveLabelHelper() {
    // The helper is created by the delegate and wrapped into MoveLabelMode.MoveLabelHelper.
    return (MoveLabelMode.MoveLabelHelper) GraphBase.wrap(_delegee.createMoveLabelHelper(), MoveLabelMode.MoveLabelHelper.class);
  }
}
