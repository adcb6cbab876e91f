/*
 * Wraps a delegate as a Triangulator; the class only stores the delegate and passes it to
 * GraphBase.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.Triangulator;
import com.intellij.openapi.graph.impl.GraphBase;

import z.z.r;

public class TriangulatorImpl extends GraphBase implements Triangulator {
  private final r _delegee;

  public TriangulatorImpl(final r _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }
}
