/*
 * Exposes a raw encoder for hierarchically nested graphs through HierarchicGraphObjectEncoder.
 * encode forwards the object and the GML writer to the delegate. The encoders used for the graph
 * and for inter edges are read and replaced through getter and setter pairs and stored on the
 * delegate. createNodeReference lets the delegate build a string reference for a node from its
 * graph and hierarchy manager, and getInterEdgeList hands out the delegate's list directly.
 */
package com.intellij.openapi.graph.impl.io.gml;

import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.gml.GMLEncoder;
import com.intellij.openapi.graph.io.gml.HierarchicGraphObjectEncoder;
import com.intellij.openapi.graph.io.gml.ObjectEncoder;
import com.intellij.openapi.graph.view.hierarchy.HierarchyManager;

import java.io.IOException;
import java.util.List;

import rawgraph.view.hierarchy.RawHierarchyManager;
import rawgraph.base.RawGraph;
import rawgraph.base.RawNode;
import rawgraph.io.gml.RawGMLEncoder;
import rawgraph.io.gml.RawHierarchicGraphObjectEncoder;
import rawgraph.io.gml.RawObjectEncoder;

public class HierarchicGraphObjectEncoderImpl extends GraphBase implements HierarchicGraphObjectEncoder
{
  private final RawHierarchicGraphObjectEncoder _delegee;

  public HierarchicGraphObjectEncoderImpl(final RawHierarchicGraphObjectEncoder delegee)
  {
    super(delegee);
    this._delegee = delegee;
  }


  public void encode(Object object, GMLEncoder gmlEncoder) throws IOException
  {
    _delegee.encode(GraphBase.unwrap(object, Object.class), (RawGMLEncoder) GraphBase.unwrap(gmlEncoder, RawGMLEncoder.class));
  }

  public ObjectEncoder getInterEdgeEncoder()
  {
    return (ObjectEncoder) GraphBase.wrap(_delegee.getInterEdgeEncoder(), ObjectEncoder.class);
  }

  public void setInterEdgeEncoder(ObjectEncoder objectEncoder)
  {
    _delegee.setInterEdgeEncoder((RawObjectEncoder) GraphBase.unwrap(objectEncoder, RawObjectEncoder.class));
  }

  public List getInterEdgeList()
  {
    // Unlike the encoder getters, neither the list nor its elements pass through GraphBase.wrap
    // here.
    return _delegee.getInterEdgeList();
  }

  public String createNodeReference(Graph graph, Node node, HierarchyManager hierarchyManager)
  {
    // All three arguments are unwrapped and cast to their raw types, and the returned String needs
    // no wrapping.
    return _delegee.createNodeReference((RawGraph) GraphBase.unwrap(graph, RawGraph.class), (RawNode) GraphBase.unwrap(node, RawNode.class), (RawHierarchyManager) GraphBase.unwrap(hierarchyManager, RawHierarchyManager.class));
  }

  public ObjectEncoder getGraphEncoder()
  {
    return (ObjectEncoder) GraphBase.wrap(_delegee.getGraphEncoder(), ObjectEncoder.class);
  }

  public void setGraphEncoder(ObjectEncoder objectEncoder)
  {
    _delegee.setGraphEncoder((RawObjectEncoder) GraphBase.unwrap(objectEncoder, RawObjectEncoder.class));
  }
}
