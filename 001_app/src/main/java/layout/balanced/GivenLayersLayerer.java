package layout.balanced;

import app.graph.IntMap;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * Layers a graph by levels given for its nodes: nodes of one level share a layer, the layers as
 * far apart as their levels (a level no node has stays an empty layer).
 */
class GivenLayersLayerer {
    /**
     * Writes into layers each node's layer (from 0): its level less the smallest level; returns
     * the number of layers. Levels 2, -1 and 5 give layers 3, 0 and 6 of 7.
     */
    int assignGivenLayers(LayoutGraph graph, IntMap given, IntMap layers) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            min = Math.min(min, given.getInt(c.node()));
            max = Math.max(max, given.getInt(c.node()));
        }
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            layers.setInt(c.node(), given.getInt(c.node()) - min);
        return graph.isEmpty() ? 0 : max - min + 1;
    }
}
