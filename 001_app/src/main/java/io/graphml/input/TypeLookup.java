package io.graphml.input;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import graphml.io.ConfigNode;

/**
 * Lookup service for type descriptors, graphs and matchers used while reading a document.
 */
public interface TypeLookup {

  /**
   * Returns a descriptor for the given type name.
   *
   * @param context context
   * @param typeId  typeRef
   * @return descriptor for node type
   */
  Node findTypeDescriptor(DeserializationContext context, String typeId);

  /**
   * Returns a graph for the given graph id.
   * @param context the deserialization context
   * @param graphId the graph id
   * @return the graph
   */
  Graph getGraph(DeserializationContext context, String graphId);

  /**
   * Returns a node matcher for the given type name and the graph matcher id.
   * @param context the deserialization context
   * @param typeId the type name of the node
   * @param graphId the id to use in the lookup
   * @return the ConfigNode or null if not found.
   */
  ConfigNode findMatcher(DeserializationContext context, String typeId, String graphId);

  /**
   * Returns the edge descriptor registered for typeRef, or null when none exists.
   */
  Arc findEdgeDescriptor(DeserializationContext context, String typeRef);
}
