/*
 * Exposes a shape-based node realizer through the public ShapeNodeRealizer interface by forwarding
 * each call to a ShapeNodeRealizerDelegate held in _delegee. The NodeRealizerImpl superclass
 * receives the same delegate, so inherited methods and the overrides here act on one underlying
 * object. Arguments and results of interface types cross the boundary through GraphBase.unwrap and
 * GraphBase.wrap. Primitives, Color, geometry objects and streams pass through unchanged.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.graph.view.ShapeNodeRealizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import graphlib.view.NodeRealizerDelegate;
import graphlib.view.ShapeNodeRealizerDelegate;

public class ShapeNodeRealizerImpl extends NodeRealizerImpl implements ShapeNodeRealizer {
  /**
   * Typed reference to the same delegate passed to super, kept so that shape-specific calls need
   * no cast.
   */
  private final ShapeNodeRealizerDelegate _delegee;

  public ShapeNodeRealizerImpl(final ShapeNodeRealizerDelegate delegee) {
    super(delegee);
    _delegee = delegee;
  }


  @Override
  public NodeRealizer createCopy(final NodeRealizer nr) {
    // The argument realizer is unwrapped to its delegate and copied by the delegate, and the copy
    // is wrapped back into a NodeRealizer.
    return (NodeRealizer) GraphBase.wrap(_delegee.createCopy((NodeRealizerDelegate) GraphBase.unwrap(nr, NodeRealizerDelegate.class)), NodeRealizer.class);
  }


  /**
   * The geometry setters go straight to the shape delegate, and this class stores no position or
   * size of its own.
   */
  @Override
  public void setCenter(final double x, final double y) {
    _delegee.setCenter(x, y);
  }

  @Override
  public void setLocation(final double x, final double y) {
    _delegee.setLocation(x, y);
  }

  @Override
  public void moveBy(final double dx, final double dy) {
    _delegee.moveBy(dx, dy);
  }

  @Override
  public void setSize(final double w, final double h) {
    _delegee.setSize(w, h);
  }

  /**
   * The shape type is a byte code passed through without a range check, so which values are valid
   * is decided by the delegate.
   */
  public void setShapeType(final byte shapeType) {
    _delegee.setShapeType(shapeType);
  }

  public byte getShapeType() {
    return _delegee.getShapeType();
  }

  public Color getDropShadowColor() {
    return _delegee.getDropShadowColor();
  }

  public void setDropShadowColor(final Color dropShadowColor) {
    _delegee.setDropShadowColor(dropShadowColor);
  }

  /**
   * The drop shadow offsets are bytes, so the type alone limits each axis to -128..127.
   */
  public byte getDropShadowOffsetY() {
    return _delegee.getDropShadowOffsetY();
  }

  public void setDropShadowOffsetY(final byte dy) {
    _delegee.setDropShadowOffsetY(dy);
  }

  public byte getDropShadowOffsetX() {
    return _delegee.getDropShadowOffsetX();
  }

  public void setDropShadowOffsetX(final byte dx) {
    _delegee.setDropShadowOffsetX(dx);
  }

  public boolean isDropShadowVisible() {
    return _delegee.isDropShadowVisible();
  }

  /**
   * Point hit testing is answered entirely by the delegate.
   */
  @Override
  public boolean contains(final double x, final double y) {
    return _delegee.contains(x, y);
  }

  @Override
  public boolean findIntersection(final double x1, final double y1, final double x2, final double y2, final Point2D sect) {
    return _delegee.findIntersection(x1, y1, x2, y2, sect);
  }

  @Override
  public void calcUnionRect(final Rectangle2D r) {
    // r is the caller's rectangle, passed through so the delegate can enlarge it in place.
    _delegee.calcUnionRect(r);
  }

  @Override
  public void paintHotSpots(final Graphics2D gfx) {
    _delegee.paintHotSpots(gfx);
  }

  @Override
  public byte hotSpotHit(final double x, final double y) {
    return _delegee.hotSpotHit(x, y);
  }

  /**
   * write and read hand the streams straight to the delegate, so the stream format is the
   * delegate's and this wrapper adds nothing to it.
   */
  @Override
  public void write(final ObjectOutputStream outputStream) throws IOException {
    _delegee.write(outputStream);
  }

  @Override
  public void read(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
    _delegee.read(inputStream);
  }
}
