/*
 * Abstract base that exposes a snap result through SnapResult by forwarding to a
 * SnapResultDelegate. Tag, weight, the snap tests, ordering and drawable creation all pass
 * through. YPoint and snap-context arguments are unwrapped, and object results are wrapped.
 */
package com.intellij.openapi.graph.impl.view;

import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.AbstractSnapContext;
import com.intellij.openapi.graph.view.Drawable;
import com.intellij.openapi.graph.view.SnapResult;

import java.awt.geom.Point2D;

import graphlib.view.AbstractSnapContextDelegate;
import graphlib.view.SnapResultDelegate;
import graphlib.geom.YPointDelegate;

public abstract class SnapResultImpl extends GraphBase implements SnapResult {
  private final SnapResultDelegate _delegee;

  /**
   * Subclasses supply the concrete delegate, because this class is abstract and cannot be created
   * directly.
   */
  public SnapResultImpl(final SnapResultDelegate delegee) {
    super(delegee);
    _delegee = delegee;
  }


  public Object getTag() {
    // The tag is wrapped as a plain Object, so callers get it as an opaque value.
    return GraphBase.wrap(_delegee.getTag(), Object.class);
  }

  public double getWeight() {
    return _delegee.getWeight();
  }

  /**
   * target is a Point2D.Double passed as given, so the delegate can write the snapped position
   * into it. positionMask and the returned byte pass through unchanged.
   */
  public byte snap(final YPoint pos, final Point2D.Double target, final byte positionMask) {
    return _delegee.snap((YPointDelegate) GraphBase.unwrap(pos, YPointDelegate.class), target, positionMask);
  }

  /**
   * Both points are unwrapped separately, and mask is forwarded unchanged.
   */
  public boolean isSnapped(final YPoint pos, final YPoint p, final byte mask) {
    return _delegee.isSnapped((YPointDelegate) GraphBase.unwrap(pos, YPointDelegate.class), (YPointDelegate) GraphBase.unwrap(p, YPointDelegate.class), mask);
  }

  /**
   * The other object is unwrapped before the call, so the ordering follows the delegate's
   * compareTo.
   */
  public int compareTo(final Object object) {
    return _delegee.compareTo(GraphBase.unwrap(object, Object.class));
  }

  /**
   * The drawable the delegate builds for the unwrapped context and point is wrapped into a
   * Drawable.
   */
  public Drawable getDrawable(final AbstractSnapContext snapContext, final YPoint p) {
    return (Drawable) GraphBase.wrap(_delegee.getDrawable((AbstractSnapContextDelegate) GraphBase.unwrap(snapContext, AbstractSnapContextDelegate.class), (YPointDelegate) GraphBase.unwrap(p, YPointDelegate.class)), Drawable.class);
  }
}
