package layout.balanced;

import app.graph.Bundle;
import app.graph.IntMap;
import app.layout2.LayoutGraph;

/**
 * Orders the nodes within their layers.
 */
public interface Assigner {
    /**
     * One bundle per layer, holding the layer's nodes from left to right.
     */
    Bundle[] assignBounds(LayoutGraph graph, IntMap layers, int count);
}
