/*
 * Adapts a delegate to YInsets, forwarding conversion to java.awt.Insets and the identity methods
 * to it.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.YInsets;
import com.intellij.openapi.graph.impl.GraphBase;

import java.awt.Insets;

import z.z.A;

public class YInsetsImpl extends GraphBase implements YInsets {
  private final A _delegee;

  public YInsetsImpl(final A _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }


  /**
   * The delegate's Insets value is returned as is, with no GraphBase.wrap step.
   */
  public Insets toInsets() {
    return _delegee.z();
  }

  /**
   * The argument passes through GraphBase.unwrap before the delegate's equals, matching the
   * delegate-based hashCode below.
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
}
