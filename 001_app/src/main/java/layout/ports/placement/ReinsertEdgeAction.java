/*
 * Restores a recorded edge in a layout graph. It reconnects or reinserts the edge, writes the
 * saved value into the recorded edge map, and then restores the saved graph state.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.layout2.LayoutGraph;

/**
 * Utility class that restores and re-inserts an edge in the graph it is
 * executed on.
 */
class ReinsertEdgeAction implements EdgeRerouter {
    private final EdgeRecord edgeInfo;

    ReinsertEdgeAction(EdgeRecord edgeInfo) {
        this.edgeInfo = edgeInfo;
    }

    public void execute(LayoutGraph graph) {
        final Arc edge = edgeInfo.getEdge();
        // An edge still in the graph is only reconnected to its recorded ends. An absent edge is
        // reinserted as stored.
        if (graph.contains(edge)) {
            graph.changeEdge(edge, edgeInfo.getSource(), edgeInfo
                    .getTarget());
            if (Config2.DEBUG) {
                graph.reInsertEdge(edge);
            }
        } else {
            graph.reInsertEdge(edge);
        }
        edgeInfo.getEdgeMap().set(edge, edgeInfo
                .getValue());
        // The graph state is restored only after the edge and its map value are in place.
        graph.restore(edgeInfo.getState());
    }
}
