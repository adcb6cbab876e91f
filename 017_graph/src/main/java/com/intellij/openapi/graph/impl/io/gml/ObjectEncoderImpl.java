/*
 * Adapts a delegate to the generic ObjectEncoder interface: encode unwraps the object and the
 * GMLEncoder and hands both to the delegate. Instances of this type are what setters such as
 * setLabelEncoder unwrap back to the delegate type.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.GMLEncoder;
import com.intellij.openapi.graph.io.gml.ObjectEncoder;

import java.io.IOException;

import z.w.z.R;
import z.w.z.t;

public class ObjectEncoderImpl extends GraphBase implements ObjectEncoder
{
  private final R _delegee;

  public ObjectEncoderImpl(final R delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  public void encode(Object _o, GMLEncoder _gmlEncoder) throws IOException
  {
    _delegee.z(GraphBase.unwrap(_o, Object.class), (t) GraphBase.unwrap(_gmlEncoder, t.class));
  }
}
