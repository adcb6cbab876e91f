package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.M;

/**
 * Adapter for EdgeCursor; results are wrapped back into API types so callers never see delegate
 * objects.
 */
public class EdgeCursorImpl extends GraphBase implements EdgeCursor
{
  private final M _delegee;
  
  public EdgeCursorImpl( final M delegee )
  {
    super(delegee);
    _delegee = delegee;
  }


  @Override
  public boolean ok( )
  {
    return _delegee.z();
  }
  
  /**
   * advances to the next element
   */
  @Override
  public void next( )
  {
    _delegee.W();
  }
  
  /**
   * advances to the previous element
   */
  public void prev( )
  {
    _delegee.w();
  }
  
  /**
   * advances to the first element
   */
  @Override
  public void toFirst( )
  {
    _delegee.l();
  }
  
  /**
   * advances to the last element
   */
  public void toLast( )
  {
    _delegee.T();
  }
  
  /**
   * returns the current element
   */
  public java.lang.Object current( )
  {
    // current() and edge() read the same delegate element; they differ only in the API type it is
    // wrapped as.
    return GraphBase.wrap( _delegee.z(), java.lang.Object.class );
  }
  
  /**
   * number of elements of the cursor
   */
  @Override
  public int size( )
  {
    return _delegee.z();
  }
  
  /**
   * returns the current element
   */
  @Override
  public com.intellij.openapi.graph.base.Edge edge( )
  {
    // The cast to Edge relies on wrap returning an Edge for the Edge.class request.
    return (Edge) GraphBase.wrap( _delegee.z(), Edge.class );
  }
  
  /**
   * advances to the next element
   */
  public void cyclicNext( )
  {
    // Cyclic moves go through separate delegate calls from next() and prev().
    _delegee.g();
  }
  
  /**
   * advances to the previous element
   */
  public void cyclicPrev( )
  {
    _delegee.z();
  }

}
