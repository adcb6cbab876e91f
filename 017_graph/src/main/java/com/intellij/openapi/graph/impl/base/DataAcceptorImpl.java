/*
 * Exposes a delegee through the public DataAcceptor interface: each setter passes the keyed object
 * through GraphBase.unwrap and forwards it, with the value, to one of the delegee's overloaded z
 * methods.
 */
package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.DataAcceptor;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.x;

public class DataAcceptorImpl extends GraphBase implements DataAcceptor
{
  private final x _delegee;
  
  public DataAcceptorImpl( final x delegee )
  {
    super(delegee);
    _delegee = delegee;
  }
  
  public void set( final java.lang.Object _object, final java.lang.Object _dataValue )
  {
    // Only this setter also runs the value through unwrap; the primitive setters hand their value
    // over as is.
    _delegee.z( GraphBase.unwrap(_object, java.lang.Object.class), GraphBase.unwrap(_dataValue, java.lang.Object.class) );
  }
  
  public void setInt( final java.lang.Object _object, final int _dataValue )
  {
    // Java picks the z overload from the static type of _dataValue, so int, double and boolean
    // each reach their matching or widened overload.
    _delegee.z( GraphBase.unwrap(_object, java.lang.Object.class), _dataValue );
  }
  
  public void setDouble( final java.lang.Object _object, final double _dataValue )
  {
    _delegee.z( GraphBase.unwrap(_object, java.lang.Object.class), _dataValue );
  }
  
  public void setBool( final java.lang.Object _object, final boolean _dataValue )
  {
    _delegee.z( GraphBase.unwrap(_object, java.lang.Object.class), _dataValue );
  }

}
