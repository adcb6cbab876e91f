package io.graphml.input;

import java.util.Collection;

import org.w3c.dom.Node;

import app.graph.Graph;
import io.graphml.ValueScope;

/**
 * Parsing state passed to every handler; nested scopes are usually built by wrapping a context in
 * DelegatingContext, which adds its value to the front of the object stack.
 */
public interface DeserializationContext extends ValueScope {

  /**
   * Returns the stack of context objects, starting with the object of the
   * current scope.
   *
   * @return scope list
   */
  Collection getObjectStack();

  /**
   * Returns the context object of the current scope.
   *
   * @return value
   */
  Object getValue();

  /**
   * Returns the current handler registry for the parser.
   *
   * @return registry
   */
  ParseEventMulticaster getRegistry();

  /**
   * Returns the current graph for the parser.
   *
   * @return graph
   */
  Graph getGraph();

  /**
   * Returns the current binding for the given key.
   *
   * @param key key
   * @return binding
   */
  Object getBinding(Object key);

  /**
   * Signals this context to start deserializing the given parent node.
   *
   * @param context the context to use
   * @param parent parent node
   * @param type expected result type
   * @return result
   * @throws io.graphml.input.DeserializationException on errors
   */
  Object deserialize(DeserializationContext context, Node parent, Class type)
          throws DeserializationException;

  /**
   * Signals this context to start deserializing the given parent node.
   *
   * @param parent parent node
   * @return result
   * @throws io.graphml.input.DeserializationException on errors
   */
  Object deserialize(Node parent) throws DeserializationException;
}
