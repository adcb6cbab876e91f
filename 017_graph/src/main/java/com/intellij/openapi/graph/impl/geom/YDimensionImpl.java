/*
 * Adapts a delegate to YDimension, forwarding width, height and the identity and ordering methods
 * to it.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.YDimension;
import com.intellij.openapi.graph.impl.GraphBase;

import z.z.W;

public class YDimensionImpl extends GraphBase implements YDimension {
  private final W _delegee;

  public YDimensionImpl(final W _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }

  public double getWidth() {
    return _delegee.g();
  }

  public double getHeight() {
    return _delegee.z();
  }

  /**
   * Equality and hashCode both come from the delegate, so this wrapper's equals and hashCode
   * pairing is the delegate's own; the argument first passes through GraphBase.unwrap.
   */
  @Override
  public boolean equals(Object _object) {
    return _delegee.equals(GraphBase.unwrap(_object, Object.class));
  }

  @Override
  public int hashCode() {
    return _delegee.hashCode();
  }

  @Override
  public String toString() {
    return _delegee.toString();
  }

  /**
   * Same unwrap step as equals; the sign of the result is whatever the delegate's compareTo
   * returns.
   */
  public int compareTo(Object _object) {
    return _delegee.compareTo(GraphBase.unwrap(_object, Object.class));
  }
}
