/*
 * Builds graph elements for the parser by asking the context's current graph to create them, so
 * the context must already hold a graph; no node matcher is ever produced.
 */
package io.graphml.input;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import graphml.io.ConfigNode;

public class DefaultRealizerFactory implements RealizerFactory {

  public Node createNodeRealizer(DeserializationContext context) {
    final Graph graph = context.getGraph();
    return graph.createNode();
  }

  public Arc createEdgeRealizer(DeserializationContext context, Node sourceNode, ConfigNode sourceNodeDescriptor, Node targetNode, ConfigNode targetNodeDescriptor) {
    final Graph graph = context.getGraph();
    // Only the two endpoint nodes reach the graph; both descriptor arguments are ignored.
    return graph.createEdge(sourceNode, targetNode);
  }

  public ConfigNode createNodeMatcher(DeserializationContext context, Node node) {
    return null;
  }
}
