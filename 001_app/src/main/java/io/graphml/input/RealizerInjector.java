package io.graphml.input;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import graphml.io.ConfigNode;

/**
 * Applies document values to the graph, its elements and matchers.
 */
public interface RealizerInjector {

  /**
   * Applies the given value to the graph.
   * @param graph the graph
   * @param xmlns the value to apply
   * @param context the current context
   */
  void applyToGraph(Graph graph, String xmlns, DeserializationContext context);

  void applyToNode(Node node, String xmlns, DeserializationContext context);

  /**
   * Applies the value to one edge of the current graph.
   */
  void applyToEdge(Arc arc, String xmlns, DeserializationContext context);


  void applyMatcher(ConfigNode ConfigNode, String graphName, DeserializationContext context);
}
