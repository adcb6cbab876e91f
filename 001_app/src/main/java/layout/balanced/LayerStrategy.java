package layout.balanced;

import app.graph.Attributes;
import app.graph.IntMap;
import app.layout2.LayoutGraph;

/**
 * Assigns each node of the graph its layer (below layerCount) in layerMap, from the distances and
 * the node data a {@link RowLayerer} hands on: orientation, priority, layer, row, section and source.
 */
interface LayerStrategy {
    void layer(Object sourceKey, LayoutGraph graph, IntMap layerMap, int layerCount, double layerDistance,
            double nodeDistance, Attributes orientation, Attributes priority, Attributes layer, Attributes row,
            Attributes section, Attributes source);
}
