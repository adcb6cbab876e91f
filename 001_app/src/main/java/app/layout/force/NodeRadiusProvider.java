package app.layout.force;

import app.graph.Node;
import app.spatial.grid.WeightProvider;

class NodeRadiusProvider implements WeightProvider {

  private final RoutingGraph routingGraph;

  private final GraphModel graphInformation;

  NodeRadiusProvider(RoutingGraph routingGraph, GraphModel graphInformation) {
    this.routingGraph = routingGraph;
    this.graphInformation = graphInformation;
  }

  /**
   * The weight is the placement's z. Nodes without a placement weigh 0.0.
   */
  public double getWeight(Node node) {
    final Node2 placement = this.graphInformation.getPlacement(node);
    if (placement == null) {
      return 0.0;
    }
    return placement.getZ();
  }

}
