/*
 * Root deserialization context backed by a GraphmlReader: bindings, registered lookups and nested
 * deserialization all go to the parser, while the graph is supplied later through setGraph. Its
 * object stack holds one null entry, matching getValue, which always returns null.
 */
package io.graphml.input;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;

import app.graph.Graph;

final class ScopedContext implements DeserializationContext {
  private Graph graph;
  private Collection scopes;
  private final GraphmlReader parser;

  public ScopedContext(final GraphmlReader parser) {
    this.parser = parser;
    this.scopes = new ArrayList(1);
    // The single null stands for the absent current object, so a DelegatingContext built on top
    // starts its stack with its own value followed by this null.
    scopes.add(null);
  }

  public Object getByClass(final Class type) {
    if (type == ParseEventMulticaster.class) {
      return GraphmlReader.getListenerRegistry(parser);
    }
    return parser.getRegistered(type);
  }


  public Collection getObjectStack() {
    return scopes;
  }

  public Object getValue() {
    return null;
  }

  public ParseEventMulticaster getRegistry() {
    return GraphmlReader.getListenerRegistry(parser);
  }

  public Graph getGraph() {
    // Null until setGraph is called.
    return graph;
  }

  void setGraph(final Graph graph) {
    this.graph = graph;
  }

  public Object getBinding(final Object key) {
    return parser.getAttribute(key);
  }

  public Object deserialize(final DeserializationContext context, final Node parent, final Class type) throws DeserializationException {
    return parser.deserialize(context, parent, type);
  }

  public Object deserialize(final Node parent) throws DeserializationException {
    return deserialize(this, parent, null);
  }
}
