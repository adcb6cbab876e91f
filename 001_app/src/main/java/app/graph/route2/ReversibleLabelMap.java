package app.graph.route2;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.NodeMap;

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
}
