/*
 * Weight function that returns the Z coordinate of a node's placement in the graph model, or 0
 * when the node has no placement.
 */
package app.layout.force;

import app.graph.Node;
import app.spatial.grid.WeightFunction;

class NodeRadiusProvider implements WeightFunction {

  private final LayoutGraphContext routingGraph;

  private final GraphModel graphInformation;

  NodeRadiusProvider(LayoutGraphContext routingGraph, GraphModel graphInformation) {
    this.routingGraph = routingGraph;
    this.graphInformation = graphInformation;
  }

  public double getWeight(Node node) {
    final LayoutNodeView placement = this.graphInformation.getPlacement(node);
    if (placement == null) {
      return 0.0;
    }
    return placement.getZ();
  }

}
