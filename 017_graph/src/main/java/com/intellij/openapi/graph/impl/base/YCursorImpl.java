package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.YCursor;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.T;

/**
 * Generic cursor adapter; elements are wrapped as plain Object and navigation is forwarded
 * unchanged.
 */
public class YCursorImpl extends GraphBase implements YCursor
{
  private final T _delegee;
  
  public YCursorImpl( final T delegee )
  {
    super(delegee);
    _delegee = delegee;
  }


  public boolean ok( )
  {
    return _delegee.z();
  }
  
  /**
   * advances to the next element
   */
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
    // The Object.class request still lets wrap replace graph elements with their API wrappers.
    return GraphBase.wrap( _delegee.z(), java.lang.Object.class );
  }
  
  /**
   * number of elements of the cursor
   */
  public int size( )
  {
    return _delegee.z();
  }


}
