/*
 * Refreshes an edge in an editable graph after a reconnection. It updates the edge through a
 * one-element NodeList and clears the connector's route when a non-inter edge is rerouted between
 * two different nodes. On each side whose given node differs from the edge's current end, it
 * resets the end distance to zero.
 */
package app.graph.group;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;
import app.geom.Distance;

public class EdgeReconnectionHandler implements EdgeReconnectListener {
    public void onEdgeReconnect(Arc edge, boolean reroute, Node source, Node target) {
        Graph graph = edge.getGraph();
        if (graph != null && graph instanceof EditableValue) {
            boolean routed = GraphContext.of(graph).isInterEdge(edge);
            boolean sourceChanged = source != edge.getSource();
            boolean targetChanged = target != edge.getTarget();
            EditableValue editable = (EditableValue) graph;
            ConnectorBase connector = editable.getConnector(edge);
            NodeList edges = new NodeList(edge);
            editable.updateEdges(edges.listCursor());
            // Self-loops and inter edges keep their existing route.
            if (!routed && reroute && source != target) {
                connector.resetRoute();
            }

            if (sourceChanged) {
                connector.setSourceDistance(Distance.ZERO);
            }

            if (targetChanged) {
                connector.setTargetDistance(Distance.ZERO);
            }
        }

    }
}
