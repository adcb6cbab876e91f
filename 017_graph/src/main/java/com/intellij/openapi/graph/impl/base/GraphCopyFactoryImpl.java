/*
 * Adapts a delegee to the public GraphCopyFactory interface. Every method turns its public graphs,
 * nodes, edges and maps into delegee types with GraphBase.unwrap and a cast, then calls one of the
 * delegee's overloaded z methods. Where there is a result, GraphBase.wrap turns it back into a
 * Node, Edge or Graph. The argument count and types fix at compile time which overload runs.
 */
package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.GraphCopyFactory;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.impl.GraphBase;

import java.util.Map;

import z.T.R;
import z.T.j;
import z.T.p;
import z.T.y;

public class GraphCopyFactoryImpl extends GraphBase implements GraphCopyFactory
{
  private final p _delegee;
  
  public GraphCopyFactoryImpl( final p delegee )
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * Prepares the copy of the graph data from the source graph to the target graph.
   */
  public void preCopyGraphData( final com.intellij.openapi.graph.base.Graph _source, final com.intellij.openapi.graph.base.Graph _target )
  {
    // If unwrap returns a non-null object that is not an R, the cast throws ClassCastException
    // before the delegee is called.
    _delegee.z( (R) GraphBase.unwrap(_source, R.class), (R) GraphBase.unwrap(_target, R.class) );
  }
  
  /**
   * Finishes the copy of the graph data, given the maps from source to target nodes and edges.
   */
  public void postCopyGraphData( final com.intellij.openapi.graph.base.Graph _source, final com.intellij.openapi.graph.base.Graph _target, final java.util.Map _source2TargetNodeMap, final java.util.Map _source2TargetEdgeMap )
  {
    // Both maps are unwrapped as Map and passed on; the four parameters set this overload apart
    // from the two-argument pre-copy one.
    _delegee.z( (R) GraphBase.unwrap(_source, R.class), (R) GraphBase.unwrap(_target, R.class), (java.util.Map) GraphBase.unwrap(_source2TargetNodeMap, java.util.Map.class), (java.util.Map) GraphBase.unwrap(_source2TargetEdgeMap, java.util.Map.class) );
  }
  
  public com.intellij.openapi.graph.base.Node copyNode( final com.intellij.openapi.graph.base.Graph _target, final com.intellij.openapi.graph.base.Node _node )
  {
    // The target graph goes in as R and the node as j; the delegee's result is wrapped as Node
    // before it is returned.
    return (Node) GraphBase.wrap( _delegee.z( (R) GraphBase.unwrap(_target, R.class), (j) GraphBase.unwrap(_node, j.class) ), Node.class );
  }
  
  public com.intellij.openapi.graph.base.Edge copyEdge( final com.intellij.openapi.graph.base.Graph _target, final com.intellij.openapi.graph.base.Node _sourceGraphSource, final com.intellij.openapi.graph.base.Node _sourceGraphTarget, final com.intellij.openapi.graph.base.Edge _edge )
  {
    // Arguments are unwrapped to R, j, j and y in the order given, so swapping the two node
    // arguments swaps them for the delegee too.
    return (Edge) GraphBase.wrap( _delegee.z( (R) GraphBase.unwrap(_target, R.class), (j) GraphBase.unwrap(_sourceGraphSource, j.class), (j) GraphBase.unwrap(_sourceGraphTarget, j.class), (y) GraphBase.unwrap(_edge, y.class) ), Edge.class );
  }
  
  /**
   * Creates a new Graph.
   */
  public com.intellij.openapi.graph.base.Graph createGraph( )
  {
    // The no-argument z overload supplies the new graph, which is wrapped as Graph.
    return (Graph) GraphBase.wrap( _delegee.z(), Graph.class );
  }

}
