package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.F;

/**
 * Adapter for NodeCursor; it mirrors EdgeCursorImpl but wraps the current element as Node.
 */
public class NodeCursorImpl extends GraphBase implements NodeCursor
{
  private final F _delegee;
  
  public NodeCursorImpl( final F delegee )
  {
    super(delegee);
    _delegee = delegee;
  }
  
  /**
   * returns the current element
   */
  public java.lang.Object current( )
  {
    return GraphBase.wrap( _delegee.z(), java.lang.Object.class );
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
   * number of elements of the cursor
   */
  @Override
  public int size( )
  {
    return _delegee.z();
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


  @Override
  public boolean ok( )
  {
    return _delegee.z();
  }
  
  /**
   * returns the current element
   */
  @Override
  public com.intellij.openapi.graph.base.Node node( )
  {
    // node() and current() read the same delegate element; they differ only in the API type it is
    // wrapped as.
    return (Node) GraphBase.wrap( _delegee.z(), Node.class );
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
