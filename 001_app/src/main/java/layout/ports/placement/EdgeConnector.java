/*
 * Moves one end of an arc from the node target onto the node source. source is first re-inserted
 * into the owner's graph if absent and given target's center and size. connect is the static entry
 * point to the private connectEdge.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;

class EdgeConnector {
  final Arc edge;
  final Node source;
  final Node target;
  private final EdgeRerouter owner;

  EdgeConnector(EdgeRerouter owner, Arc edge, Node source, Node target) {
    this.owner = owner;
    this.edge = edge;
    this.source = source;
    this.target = target;
  }

  private void connectEdge() {
    // Precondition: target must be one end of the arc, otherwise a RuntimeException is thrown
    // before the graph changes.
    if (edge.source() != target && edge.target() != target) {
      throw new RuntimeException("Edge should contain endpoint " + target);
    }
    try {
      if (!owner.graph.contains(source)) { owner.graph.reInsertNode(source); }
    } catch (RuntimeException e) { throw e; }
    boolean targetIsSource;
    try {
      owner.graph.setCenter(source, owner.graph.getCenter(target));
      owner.graph.setSize(source, owner.graph.getSize(target));
      // If target is the arc's source, the source end is replaced; otherwise the target end is.
      targetIsSource = edge.source() == target;
    } catch (RuntimeException e) { throw e; }
    try {
      if (targetIsSource) {
        try {
          owner.graph.changeEdge(edge, source, edge.target());
          if (!Config2.altFlow) { return; }
        } catch (RuntimeException e) { throw e; }
      }
    } catch (RuntimeException e) { throw e; }
    try {
      owner.graph.changeEdge(edge, edge.source(), source);
    } catch (RuntimeException e) {
      throw e;
    }
  }

  static void connect(EdgeConnector connector) {
    connector.connectEdge();
  }
}
