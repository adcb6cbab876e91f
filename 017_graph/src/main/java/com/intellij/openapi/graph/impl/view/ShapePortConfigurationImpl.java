/*
 * Exposes a shape port configuration through ShapePortConfiguration by forwarding to a
 * ShapePortConfigurationDelegate. The port-specific methods take a NodePort, unwrap it to its
 * NodePortDelegate and pass it along with the other arguments. The caller therefore supplies the
 * port on each call, and this class does not store it. Size and ratio each have two setters: one
 * takes a YDimension or YPoint that is unwrapped, the other takes raw doubles.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.geom.YDimension;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.geom.YRectangle;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.NodePort;
import com.intellij.openapi.graph.view.ShapePortConfiguration;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import graphlib.view.NodePortDelegate;
import graphlib.view.ShapePortConfigurationDelegate;
import graphlib.geom.YDimensionDelegate;
import graphlib.geom.YPointDelegate;

public class ShapePortConfigurationImpl extends GraphBase implements ShapePortConfiguration {
  private final ShapePortConfigurationDelegate _delegee;

  public ShapePortConfigurationImpl(final ShapePortConfigurationDelegate delegee) {
    super(delegee);
    _delegee = delegee;
  }


  public YDimension getSize() {
    // The delegate's dimension is wrapped into a YDimension on each call.
    return (YDimension) GraphBase.wrap(_delegee.getSize(), YDimension.class);
  }

  public void setSize(final YDimension s) {
    _delegee.setSize((YDimensionDelegate) GraphBase.unwrap(s, YDimensionDelegate.class));
  }

  /**
   * Raw-double overload that passes w and h unchanged, with no wrapper object involved.
   */
  public void setSize(final double w, final double h) {
    _delegee.setSize(w, h);
  }

  public YPoint getRatio() {
    // The delegate's ratio point is wrapped into a YPoint on each call.
    return (YPoint) GraphBase.wrap(_delegee.getRatio(), YPoint.class);
  }

  public void setRatio(final YPoint r) {
    _delegee.setRatio((YPointDelegate) GraphBase.unwrap(r, YPointDelegate.class));
  }

  public void setRatio(final double x, final double y) {
    _delegee.setRatio(x, y);
  }

  public boolean contains(final NodePort port, final double x, final double y) {
    return _delegee.contains((NodePortDelegate) GraphBase.unwrap(port, NodePortDelegate.class), x, y);
  }

  /**
   * sect is the caller's point, passed through for the delegate to fill.
   */
  public boolean findIntersection(final NodePort port, final double x1, final double y1, final double x2, final double y2, final Point2D sect) {
    return _delegee.findIntersection((NodePortDelegate) GraphBase.unwrap(port, NodePortDelegate.class), x1, y1, x2, y2, sect);
  }

  public void paint(final NodePort port, final Graphics2D gfx) {
    _delegee.paint((NodePortDelegate) GraphBase.unwrap(port, NodePortDelegate.class), gfx);
  }

  public YRectangle getBounds(final NodePort port) {
    // The bounds come back as a delegate rectangle, which is wrapped into a YRectangle.
    return (YRectangle) GraphBase.wrap(_delegee.getBounds((NodePortDelegate) GraphBase.unwrap(port, NodePortDelegate.class)), YRectangle.class);
  }

  public void calcUnionRect(final NodePort port, final Rectangle2D r) {
    // r is the caller's rectangle, passed through so the delegate can enlarge it.
    _delegee.calcUnionRect((NodePortDelegate) GraphBase.unwrap(port, NodePortDelegate.class), r);
  }
}
