package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.base.GraphInterface;
import com.intellij.openapi.graph.impl.GraphBase;

import java.util.Iterator;

import z.T.O;

/**
 * Adapter for GraphInterface; edges and keys are unwrapped before lookup and results wrapped as
 * Object.
 */
public class GraphInterfaceImpl extends GraphBase implements GraphInterface
{
  private final O _delegee;
  
  public GraphInterfaceImpl( final O delegee )
  {
    super(delegee);
    _delegee = delegee;
  }

  /**
   * returns an iterator over all nodes of the graph.
   */
  public java.util.Iterator nodeObjects( )
  {
    // The iterator is returned as is, so its elements are delegate objects rather than API
    // wrappers.
    return _delegee.z();
  }
  
  /**
   * returns an iterator over all edges of the graph.
   */
  public java.util.Iterator edgeObjects( )
  {
    return _delegee.g();
  }
  
  public java.lang.Object getSource( final java.lang.Object _edge )
  {
    // getSource and getTarget use different delegate calls; a node result is wrapped on the way
    // out.
    return GraphBase.wrap( _delegee.z( GraphBase.unwrap(_edge, java.lang.Object.class)), java.lang.Object.class );
  }
  
  public java.lang.Object getTarget( final java.lang.Object _edge )
  {
    return GraphBase.wrap( _delegee.g( GraphBase.unwrap(_edge, java.lang.Object.class)), java.lang.Object.class );
  }
  
  public com.intellij.openapi.graph.base.DataProvider getDataProvider( final java.lang.Object _key )
  {
    // The key is unwrapped before lookup, so a wrapped key finds the same provider as its
    // underlying object.
    return (com.intellij.openapi.graph.base.DataProvider) GraphBase.wrap( _delegee.z( GraphBase.unwrap(_key, java.lang.Object.class)), com.intellij.openapi.graph.base.DataProvider.class );
  }
  
  /**
   * returns the key objects for which this graph interface registered
   * a corresponding DataProvider.
   */
  public java.lang.Object[] getDataProviderKeys( )
  {
    // The keys array is returned without wrapping.
    return _delegee.z();
  }


}
