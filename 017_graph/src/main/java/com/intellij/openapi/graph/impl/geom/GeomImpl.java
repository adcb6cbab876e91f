/*
 * Wraps a delegate as a Geom, storing it and handing it to GraphBase without adding any methods.
 */
package com.intellij.openapi.graph.impl.geom;

import com.intellij.openapi.graph.geom.Geom;
import com.intellij.openapi.graph.impl.GraphBase;

import z.z.u;

public class GeomImpl extends GraphBase implements Geom {
  private final u _delegee;

  public GeomImpl(final u _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }
}
