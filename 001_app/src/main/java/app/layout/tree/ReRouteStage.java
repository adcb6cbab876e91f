package app.layout.tree;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Node;
import app.layout2.CoreLayouter;
import app.layout2.EdgeCost;
import app.layout2.LayoutGraph;
import app.layout2.LayoutOptions;

/**
 * Reroutes the selected edges that a tree reduction left out and whose cost is active, around the
 * tree: out of the bottom of the source, along a horizontal track and into the top of a target
 * below (the bottom of one that is not), the distance apart from the boxes.
 */
class ReRouteStage implements CoreLayouter {
    /** graph attribute: the {@link LayoutOptions} of the reduction (the same for every key) */
    static final Object REROUTE_KEY = "app.layout.tree.ReRouteStage.REROUTE_KEY";

    private CapacityMap edges;
    private double distance = 10;

    void setCapacityMap(CapacityMap edges) {
        this.edges = edges;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        Attributes settings = graph.getAttribute(REROUTE_KEY);
        LayoutOptions options = settings == null ? new LayoutOptions() : (LayoutOptions) settings.get(null);
        Attributes costs = graph.getAttribute(LayoutOptions.EDGE_COST_KEY);
        for (ArcIterator it = graph.edgeCursor(); it.hasCurrent(); it.next()) {
            Arc a = it.getNode();
            if (a.isLoop() || edges == null || !edges.getBool(a))
                continue;
            EdgeCost cost = costs == null || costs.get(a) == null ? options.getDefaultCost() : (EdgeCost) costs.get(a);
            if (cost.isActive())
                route(graph, a);
        }
    }

    private void route(LayoutGraph graph, Arc a) {
        Node s = a.getSource(), t = a.getTarget();
        double sBottom = graph.getNodeY(s) + graph.getNodeHeight(s);
        double tTop = graph.getNodeY(t), tBottom = tTop + graph.getNodeHeight(t);
        boolean below = tTop >= sBottom + 2 * distance;
        double y = below ? (sBottom + tTop) / 2 : Math.max(sBottom, tBottom) + distance;
        graph.setEdgeSourcePoint(a, new Distance(0, graph.getNodeHeight(s) / 2));
        graph.setEdgeTargetPoint(a, new Distance(0, below ? -graph.getNodeHeight(t) / 2 : graph.getNodeHeight(t) / 2));
        List bends = new ArrayList();
        bends.add(new Distance(graph.getCenterX(s), y));
        bends.add(new Distance(graph.getCenterX(t), y));
        graph.setEdgeBends(a, new RouteQuery(bends));
    }
}
