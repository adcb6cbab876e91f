/*
 * Wraps a delegate as an Angle; the class only stores the delegate and hands it to GraphBase,
 * adding no behavior.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.Angle;
import com.intellij.openapi.graph.impl.GraphBase;

import z.z.a;

public class AngleImpl extends GraphBase implements Angle {
  private final a _delegee;

  public AngleImpl(final a _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }
}
