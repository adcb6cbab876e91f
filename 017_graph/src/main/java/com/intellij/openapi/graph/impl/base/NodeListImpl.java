package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.base.NodeList;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.b;

/**
 * Node-typed view of a list; generic operations come from YListImpl, and this class adds the Node
 * accessors.
 */
public class NodeListImpl extends YListImpl implements NodeList
{
  private final b _delegee;
  
  public NodeListImpl( final b delegee )
  {
    super(delegee);
    _delegee = delegee;
  }
  
  /**
   * creates a new NodeCursor
   */
  public com.intellij.openapi.graph.base.NodeCursor nodes( )
  {
    // Each call yields a fresh cursor; the list position is not shared between cursors.
    return (NodeCursor) GraphBase.wrap( _delegee.z(), NodeCursor.class );
  }
  
  /**
   * returns the first Node element in this list.
   */
  public com.intellij.openapi.graph.base.Node firstNode( )
  {
    return (Node) GraphBase.wrap( _delegee.g(), Node.class );
  }
  
  /**
   * returns the last Node element in this list.
   */
  public com.intellij.openapi.graph.base.Node lastNode( )
  {
    return (Node) GraphBase.wrap( _delegee.l(), Node.class );
  }
  
  /**
   * returns and removes the first Node from this list.
   */
  public com.intellij.openapi.graph.base.Node popNode( )
  {
    // Unlike firstNode(), this removes the element from the underlying list.
    return (Node) GraphBase.wrap( _delegee.z(), Node.class );
  }


  @Override
  public com.intellij.openapi.graph.base.Node[] toNodeArray( )
  {
    // The whole array is wrapped at once into a Node[].
    return (Node[]) GraphBase.wrap( _delegee.z(), Node[].class );
  }

}
