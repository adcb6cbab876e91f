/*
 * Wraps a delegate node encoder that keeps two replaceable sub-encoders, one for labels and one
 * for realizers. The getters wrap the delegate's stored encoder back into an ObjectEncoder, and
 * the setters unwrap the given encoder before handing it over.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.GMLEncoder;
import com.intellij.openapi.graph.io.gml.NodeObjectEncoder;
import com.intellij.openapi.graph.io.gml.ObjectEncoder;

import java.io.IOException;

import z.w.z.R;
import z.w.z.t;
import z.w.z.z_2;

public class NodeObjectEncoderImpl extends GraphBase implements NodeObjectEncoder
{
  private final z_2 _delegee;

  public NodeObjectEncoderImpl(final z_2 delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * Unwraps the node object and the target GMLEncoder, then lets the delegate write the node.
   * IOException passes through.
   */
  public void encode(Object _o, GMLEncoder _gmlEncoder) throws IOException
  {
    _delegee.z(GraphBase.unwrap(_o, Object.class), (t) GraphBase.unwrap(_gmlEncoder, t.class));
  }

  public ObjectEncoder getLabelEncoder()
  {
    return (ObjectEncoder) GraphBase.wrap(_delegee.z(), ObjectEncoder.class);
  }

  /**
   * The label encoder must unwrap to the type the delegate expects, or the cast throws
   * ClassCastException.
   */
  public void setLabelEncoder(ObjectEncoder _objectEncoder)
  {
    _delegee.g((R) GraphBase.unwrap(_objectEncoder, R.class));
  }

  public ObjectEncoder getRealizerEncoder()
  {
    return (ObjectEncoder) GraphBase.wrap(_delegee.g(), ObjectEncoder.class);
  }

  /**
   * The same cast rule applies to the realizer encoder.
   */
  public void setRealizerEncoder(ObjectEncoder _objectEncoder)
  {
    _delegee.z((R) GraphBase.unwrap(_objectEncoder, R.class));
  }
}
