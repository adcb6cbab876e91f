package app.graphml.writer;

import java.util.Collection;

import app.graph.Graph;
import io.graphml.ValueScope;

/**
 * Configuration context
 */
public interface WriteScope extends ValueScope {
  
  /**
   * Get children (may be {@link #getRootValue() root} at index 0)
   *
   * @return children
   */
  Collection getChildren();
  
  /**
   * Get root value
   *
   * @return bound root value
   */
  Object getRootValue();

  /**
   * Get registry
   * 
   * @return registry
   */
  ListenerRegistry getListenerRegistry();
  
  /**
   * Get assigned writer
   *
   * @return writer or null
   */
  XmlWriter getWriter();
  
  /**
   * Get scope/bound graph
   *
   * @return scope or null
   */
  Graph getScope();
  
  /**
   * Lookup mapping
   *
   * @param key for mapping
   * @return stored object or null
   */
  Object lookup(final Object key);
  
  /**
   * Dispatch value
   *
   * @param value for event
   * @throws WriteException if value cannot be dispatched
   */
  void dispatch(final Object value) throws WriteException;
  
  /**
   * Dispatch value from specific context
   *
   * @param ctx to dispatch
   * @param value for event
   * @param type object type
   * @throws WriteException if value cannot be dispatched
   */
  void dispatch(final WriteScope ctx, final Object value,
      final Class type) throws WriteException;
}
