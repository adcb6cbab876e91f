package app.graph.route2;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;

/**
 * Label map for rerouted edges.
 */
class ReversibleLabelMap extends AbstractFilter {
    /** reversed edges */
    private final CapacityMap reversedEdges;
    
    /** new layouts of reversed labels */
    private final NodeMap reversedLayouts;
    
    /** original layouts */
    private final Attributes originalLayouts;
    
    /** feedback arc layouter */
    private final FeedbackArcLayouter layouter;
    
    /**
     * Creates a new instance of ReversibleLabelMap
     * @param layouter feedback arc layouter
     * @param reversedEdges reversed edges
     * @param reversedLayouts new layouts of reversed labels
     * @param originalLayouts original layouts
     */
    ReversibleLabelMap(FeedbackArcLayouter layouter, CapacityMap reversedEdges, NodeMap reversedLayouts, Attributes originalLayouts) {
        this.layouter = layouter;
        this.reversedEdges = reversedEdges;
        this.reversedLayouts = reversedLayouts;
        this.originalLayouts = originalLayouts;
    }

    public Object get(Object key) {
        // Reversed edges read their label layout from the new map and all other edges from the
        // original attributes.
        if (reversedEdges.getBool(key)) {
            return reversedLayouts.get(key);
        }

        return originalLayouts.get(key);
    }

    /** The graph's edge label data kept by {@link #store}. */
    private Attributes stored;

    /** Keeps the edge label data the graph holds now. */
    void store(LayoutGraph graph) {
        stored = graph.getAttribute(LayoutKeys.EDGE_ITEMS);
    }

    /** Gives the graph the edge label data kept by {@link #store} back. */
    void apply(LayoutGraph graph) {
        if (stored != null) {
            graph.setAttribute(LayoutKeys.EDGE_ITEMS, stored);
        }
    }
}
