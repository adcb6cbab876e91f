/*
 * Encodes a node label through the delegate encoder. Both the label object and the GMLEncoder are
 * unwrapped before the call, so the delegate receives its own types.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.GMLEncoder;
import com.intellij.openapi.graph.io.gml.NodeLabelGraphicsEncoder;

import java.io.IOException;

import z.w.z.D;
import z.w.z.t;

public class NodeLabelGraphicsEncoderImpl extends LabelGraphicsEncoderImpl implements NodeLabelGraphicsEncoder
{
  private final D _delegee;

  public NodeLabelGraphicsEncoderImpl(final D delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * Any IOException the delegate raises while writing propagates to the caller unchanged.
   */
  public void encode(Object _o, GMLEncoder _gmlEncoder) throws IOException
  {
    _delegee.z(GraphBase.unwrap(_o, Object.class), (t) GraphBase.unwrap(_gmlEncoder, t.class));
  }
}
