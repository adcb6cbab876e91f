/*
 * Exposes a raw edge object encoder through the public EdgeObjectEncoder interface. encode writes
 * an edge through a GMLEncoder, and the label and realizer encoders can be read and replaced
 * through the getter and setter pairs, which store them on the delegate. Each call is forwarded to
 * the delegate, with API arguments unwrapped to raw types and raw results wrapped back.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.EdgeObjectEncoder;
import com.intellij.openapi.graph.io.gml.GMLEncoder;
import com.intellij.openapi.graph.io.gml.ObjectEncoder;

import java.io.IOException;

import rawgraph.io.gml.RawGMLEncoder;
import rawgraph.io.gml.RawEdgeObjectEncoder;
import rawgraph.io.gml.RawObjectEncoder;

public class EdgeObjectEncoderImpl extends GraphBase implements EdgeObjectEncoder
{
  private final RawEdgeObjectEncoder _delegee;

  public EdgeObjectEncoderImpl(final RawEdgeObjectEncoder delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }


  public void encode(Object object, GMLEncoder gmlEncoder) throws IOException
  {
    // Both arguments are unwrapped first, and the encoder is cast to RawGMLEncoder, so a value
    // that unwraps to another type fails here with ClassCastException.
    _delegee.encode(GraphBase.unwrap(object, Object.class), (RawGMLEncoder) GraphBase.unwrap(gmlEncoder, RawGMLEncoder.class));
  }

  public ObjectEncoder getLabelEncoder()
  {
    return (ObjectEncoder) GraphBase.wrap(_delegee.getLabelEncoder(), ObjectEncoder.class);
  }

  public void setLabelEncoder(ObjectEncoder objectEncoder)
  {
    _delegee.setLabelEncoder((RawObjectEncoder) GraphBase.unwrap(objectEncoder, RawObjectEncoder.class));
  }

  public ObjectEncoder getRealizerEncoder()
  {
    return (ObjectEncoder) GraphBase.wrap(_delegee.getRealizerEncoder(), ObjectEncoder.class);
  }

  public void setRealizerEncoder(ObjectEncoder objectEncoder)
  {
    _delegee.setRealizerEncoder((RawObjectEncoder) GraphBase.unwrap(objectEncoder, RawObjectEncoder.class));
  }
}
