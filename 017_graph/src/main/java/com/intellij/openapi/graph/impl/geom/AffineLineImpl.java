/*
 * Adapts a wrapped delegate to the AffineLine interface: each method forwards to the delegate,
 * with point arguments unwrapped and point results rewrapped through GraphBase.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.AffineLine;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.impl.GraphBase;

import z.z.d;

public class AffineLineImpl extends GraphBase implements AffineLine {
  /**
   * Typed copy of the delegate also given to GraphBase, so calls on it need no cast.
   */
  private final z.z.K _delegee;

  public AffineLineImpl(final z.z.K _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }


  public double getA() {
    return _delegee.l();
  }

  public double getB() {
    return _delegee.z();
  }

  public double getC() {
    return _delegee.g();
  }

  @Override
  public String toString() {
    return _delegee.toString();
  }

  /**
   * Unwraps the argument to the delegate's point type before the call and wraps the returned value
   * as a YPoint; getYProjection follows the same path through a different delegate method.
   */
  public YPoint getXProjection(YPoint _yPoint) {
    return (YPoint) GraphBase.wrap(_delegee.g((d) GraphBase.unwrap(_yPoint, d.class)), YPoint.class);
  }

  public YPoint getYProjection(YPoint _yPoint) {
    return (YPoint) GraphBase.wrap(_delegee.z((d) GraphBase.unwrap(_yPoint, d.class)), YPoint.class);
  }
}
