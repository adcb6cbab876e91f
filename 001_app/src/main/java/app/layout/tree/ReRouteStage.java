package app.layout.tree;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.layout2.CoreLayouter;
import app.layout2.EdgeCost;
import app.layout2.LayoutGraph;
import app.layout2.LayoutOptions;
import app.layout2.chart.OuterLayout;

/**
 * Bundles the selected edges that a tree reduction left out and whose cost is active: they go to
 * the edge bundling ({@link OuterLayout}) with the reduction's bundling strength and quality; no
 * other edge is touched.
 */
class ReRouteStage implements CoreLayouter {
    /** graph attribute: the {@link LayoutOptions} of the reduction (the same for every key) */
    static final Object REROUTE_KEY = "app.layout.tree.ReRouteStage.REROUTE_KEY";

    private CapacityMap edges;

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
        IntMap bundled = IntMaps.newMap();
        for (ArcIterator it = graph.edgeCursor(); it.hasCurrent(); it.next()) {
            Arc a = it.getNode();
            EdgeCost cost = costs == null || costs.get(a) == null ? options.getDefaultCost() : (EdgeCost) costs.get(a);
            bundled.set(a, new EdgeCost(!a.isLoop() && edges != null && edges.getBool(a) && cost.isActive()));
        }
        OuterLayout bundling = new OuterLayout();
        bundling.bundlingOptions().setBundlingStrength(options.getBundlingStrength());
        bundling.bundlingOptions().setQuality(options.getQuality());
        graph.setAttribute(LayoutOptions.EDGE_COST_KEY, bundled);
        try {
            bundling.doLayout(graph);
        } finally {
            if (costs != null)
                graph.setAttribute(LayoutOptions.EDGE_COST_KEY, costs);
            else
                graph.removeAttribute(LayoutOptions.EDGE_COST_KEY);
        }
    }
}
