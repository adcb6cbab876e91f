package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.EdgeList;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.N;

/**
 * Edge-typed view of a list; generic list operations come from YListImpl, and this class adds the
 * Edge accessors.
 */
public class EdgeListImpl extends YListImpl implements EdgeList
{
  private final N _delegee;
  
  public EdgeListImpl( final N delegee )
  {
    super(delegee);
    _delegee = delegee;
  }
  
  /**
   * creates a new EdgeCursor
   */
  public com.intellij.openapi.graph.base.EdgeCursor edges( )
  {
    // Each call yields a fresh cursor wrapped as EdgeCursor; the list itself is not advanced.
    return (EdgeCursor) GraphBase.wrap( _delegee.z(), EdgeCursor.class );
  }
  
  /**
   * returns the first Edge element in this list.
   */
  public com.intellij.openapi.graph.base.Edge firstEdge( )
  {
    return (Edge) GraphBase.wrap( _delegee.g(), Edge.class );
  }
  
  /**
   * returns the last Edge element in this list.
   */
  public com.intellij.openapi.graph.base.Edge lastEdge( )
  {
    return (Edge) GraphBase.wrap( _delegee.l(), Edge.class );
  }
  
  /**
   * returns and removes the first Edge from this list.
   */
  public com.intellij.openapi.graph.base.Edge popEdge( )
  {
    // Unlike firstEdge(), this removes the element from the underlying list.
    return (Edge) GraphBase.wrap( _delegee.z(), Edge.class );
  }
  
  /**
   * returns all elements of this list as an array of Edge objects.
   */
  public com.intellij.openapi.graph.base.Edge[] toEdgeArray( )
  {
    // The whole array is wrapped at once into an Edge[] rather than element by element.
    return (Edge[]) GraphBase.wrap( _delegee.z(), Edge[].class );
  }

}
