package com.intellij.openapi.graph.impl.base;

import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.GraphEvent;
import com.intellij.openapi.graph.impl.GraphBase;

import z.T.I;

/**
 * This class represents events that are fired by the graph.
 * The graph events main purpose is to notify GraphListeners and GraphManagers
 * of changes within the graph. Events are identified by their type.
 */
public class GraphEventImpl extends GraphEvent
{
  /**
   * Delegate event whose fields are read on demand; no values are copied at construction.
   */
  private final I _delegee;


  public GraphEventImpl( final I delegee )
  {
    // The event source is taken from the delegate so that listeners see the same source object.
    super(delegee.getSource());
    _delegee = delegee;
  }


  /**
   * Type of event.
   * see GraphEvent for currently defined event types.
   */
  public byte getType( )
  {
    // The byte type code comes straight from the delegate and is compared against the constants in
    // GraphEvent.
    return _delegee.z();
  }
  
  /**
   * Additional data that may have been specified upon event creation.
   * The exact type of this data depends on the type of event.
  */
  public java.lang.Object getData( )
  {
    // Wrapped as Object, so graph elements come back as API wrappers while other data passes
    // through.
    return GraphBase.wrap( _delegee.z(), java.lang.Object.class );
  }
  
  /**
   * The source {@link Graph} this event originated from.
   * @return The source Graph.
  */
  public com.intellij.openapi.graph.base.Graph getGraph( )
  {
    return (Graph) GraphBase.wrap( _delegee.z(), Graph.class );
  }

  @Override
  public String toString( )
  {
    return _delegee.toString();
  }
}
