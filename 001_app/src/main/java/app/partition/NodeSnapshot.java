/*
 * Records an arc together with its current source and target, so apply can later put the arc back
 * into the graph and restore those endpoints after removal or rewiring.
 */
package app.partition;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

class NodeSnapshot {
    private final Arc node;
    private final Node origin;
    private final Node neighbour;

    NodeSnapshot(Arc arc) {
        node = arc;
        origin = arc.getSource();
        neighbour = arc.getTarget();
    }

    void apply(Graph graph) {
        // Reinsertion comes first so that the endpoint check and changeEdge act on an arc the
        // graph holds again.
        if (!graph.containsArc(node)) {
            graph.reInsertEdge(node);
        }
        // Endpoints are compared by identity.
        if (node.getSource() != origin || node.getTarget() != neighbour) {
            graph.changeEdge(node, origin, neighbour);
        }
    }
}
