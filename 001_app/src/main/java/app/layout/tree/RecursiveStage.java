package app.layout.tree;

import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

/**
 * The router of the edges a tree reduction left out: each selected edge runs straight from the
 * centre of its source to the centre of its target.
 */
class RecursiveStage implements CoreLayouter {
    /** the edges to route (edge to true) */
    Attributes selectedNodes;

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        for (ArcIterator it = graph.edgeCursor(); it.hasCurrent(); it.next()) {
            if (selectedNodes != null && !selectedNodes.getBool(it.getNode()))
                continue;
            graph.setEdgeBends(it.getNode(), new RouteQuery());
            graph.setEdgeSourcePoint(it.getNode(), Distance.ZERO);
            graph.setEdgeTargetPoint(it.getNode(), Distance.ZERO);
        }
    }
}
