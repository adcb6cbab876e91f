package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.ListCell;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.Q;

/**
 * Adapter for one list cell; neighbors and data are wrapped so navigation stays on API types.
 */
public class ListCellImpl extends GraphBase implements ListCell
{
  private final Q _delegee;
  
  public ListCellImpl( final Q delegee )
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * returns the successor of the cell or null if the cell is tail.
   */
  public com.intellij.openapi.graph.base.ListCell succ( )
  {
    // Returns null at the tail; succ and pred reach the delegate through different calls.
    return (ListCell) GraphBase.wrap( _delegee.g(), ListCell.class );
  }
  
  /**
   * returns the predecessor of the cell or null if the cell is head.
   */
  public com.intellij.openapi.graph.base.ListCell pred( )
  {
    return (ListCell) GraphBase.wrap( _delegee.z(), ListCell.class );
  }
  
  /**
   * sets the new user data object of the cell.
   */
  public void setInfo( final java.lang.Object _object )
  {
    // The info object is unwrapped before storing, so a later getInfo returns it wrapped again.
    _delegee.z( GraphBase.unwrap(_object, java.lang.Object.class) );
  }
  
  /**
   * returns the user data object of the cell.
   */
  public java.lang.Object getInfo( )
  {
    return GraphBase.wrap( _delegee.z(), java.lang.Object.class );
  }

}
