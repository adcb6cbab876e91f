/*
 * Contract for creating the node and edge objects the parser places in a graph, plus an optional
 * per-node matcher; DefaultRealizerFactory implements it with plain graph calls.
 */
package io.graphml.input;

import app.graph.Arc;
import app.graph.Node;
import graphml.io.ConfigNode;

public interface RealizerFactory {

  Node createNodeRealizer(DeserializationContext context);


  Arc createEdgeRealizer(
          DeserializationContext context,
          Node sourceNode, ConfigNode sourceNodeDescriptor,
          Node targetNode, ConfigNode targetNodeDescriptor);

  ConfigNode createNodeMatcher(DeserializationContext context, Node node);

}
