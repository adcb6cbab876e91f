/*
 * Exposes a spline edge realizer through SplineEdgeRealizer by forwarding to a
 * SplineEdgeRealizerDelegate, which also backs the EdgeRealizerImpl superclass. The overrides
 * cover copying, bend creation, insertion, reinsertion and removal, segment hit testing and
 * serialization. Bends are unwrapped to BendDelegate on the way in, and returned bends are wrapped
 * back into Bend.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.Bend;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.SplineEdgeRealizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import graphlib.view.BendDelegate;
import graphlib.view.EdgeRealizerDelegate;
import graphlib.view.SplineEdgeRealizerDelegate;

public class SplineEdgeRealizerImpl extends EdgeRealizerImpl implements SplineEdgeRealizer {
  /**
   * Typed reference to the same delegate given to super, kept so that spline-specific calls need
   * no cast.
   */
  private final SplineEdgeRealizerDelegate _delegee;

  public SplineEdgeRealizerImpl(final SplineEdgeRealizerDelegate delegee) {
    super(delegee);
    _delegee = delegee;
  }


  @Override
  public EdgeRealizer createCopy(final EdgeRealizer er) {
    // The source realizer is unwrapped, copied by the delegate, and the copy is wrapped back into
    // an EdgeRealizer.
    return (EdgeRealizer) GraphBase.wrap(_delegee.createCopy((EdgeRealizerDelegate) GraphBase.unwrap(er, EdgeRealizerDelegate.class)), EdgeRealizer.class);
  }

  @Override
  public Bend createBend(final double x, final double y, final Bend previous, final int followedBy) {
    // previous and followedBy are forwarded unchanged, so the delegate decides where the new bend
    // is placed.
    return (Bend) GraphBase.wrap(_delegee.createBend(x, y, (BendDelegate) GraphBase.unwrap(previous, BendDelegate.class), followedBy), Bend.class);
  }

  @Override
  public void reInsertBend(final Bend b1, final Bend b2, final int followedBy) {
    // b1 and b2 are unwrapped separately and passed in the order given.
    _delegee.reInsertBend((BendDelegate) GraphBase.unwrap(b1, BendDelegate.class), (BendDelegate) GraphBase.unwrap(b2, BendDelegate.class), followedBy);
  }

  @Override
  public Bend insertBend(final double x, final double y) {
    // Inserts a bend at x and y through the delegate and wraps the bend it returns.
    return (Bend) GraphBase.wrap(_delegee.insertBend(x, y), Bend.class);
  }

  @Override
  public Bend removeBend(final Bend b) {
    // The bend returned by the delegate after removal is wrapped back into a Bend.
    return (Bend) GraphBase.wrap(_delegee.removeBend((BendDelegate) GraphBase.unwrap(b, BendDelegate.class)), Bend.class);
  }

  @Override
  public int containsSeg(final double px, final double py) {
    // The int result is the delegate's answer for the point, returned unchanged.
    return _delegee.containsSeg(px, py);
  }

  @Override
  public void write(final ObjectOutputStream outputStream) throws IOException {
    // The streams are handed straight to the delegate, so the serialized form is the delegate's.
    _delegee.write(outputStream);
  }

  @Override
  public void read(final ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
    _delegee.read(inputStream);
  }
}
