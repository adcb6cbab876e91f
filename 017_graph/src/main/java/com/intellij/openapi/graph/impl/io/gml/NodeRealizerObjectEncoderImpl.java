/*
 * Forwards encoding of an object to the delegate, after unwrapping the object and the GMLEncoder.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.GMLEncoder;
import com.intellij.openapi.graph.io.gml.NodeRealizerObjectEncoder;

import java.io.IOException;

import z.w.z.t;

public class NodeRealizerObjectEncoderImpl extends GraphBase implements NodeRealizerObjectEncoder
{
  private final z.w.z.K _delegee;

  public NodeRealizerObjectEncoderImpl(final z.w.z.K delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * The object is unwrapped with Object.class as the target, so it is passed on whatever its type.
   * IOExceptions raised while writing pass through.
   */
  public void encode(Object _o, GMLEncoder _gmlEncoder) throws IOException
  {
    _delegee.z(GraphBase.unwrap(_o, Object.class), (t) GraphBase.unwrap(_gmlEncoder, t.class));
  }
}
