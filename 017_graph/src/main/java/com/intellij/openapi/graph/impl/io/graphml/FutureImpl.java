/*
 * Bridges a value that is supplied later. onValueDetermined passes the unwrapped value to the
 * delegate, getValue wraps the delegate's value, and hasValue returns the delegate's boolean
 * answer.
 */
package com.intellij.openapi.graph.impl.io.graphml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.Future;

import z.w.g.zA;

public class FutureImpl extends GraphBase implements Future
{
  private final zA _delegee;

  public FutureImpl(final zA delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  public Object getValue()
  {
    return GraphBase.wrap((Object) _delegee.z(), Object.class);
  }

  public boolean hasValue()
  {
    return _delegee.z();
  }

  public void onValueDetermined(Object _o)
  {
    _delegee.g(GraphBase.unwrap(_o, Object.class));
  }
}
