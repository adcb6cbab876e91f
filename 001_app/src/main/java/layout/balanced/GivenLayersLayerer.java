package layout.balanced;

import java.util.TreeSet;

import app.graph.IntMap;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * Layers a graph by levels given for its nodes: nodes of one level share a layer, the layers in
 * the order of their levels, with no empty layer between them.
 */
class GivenLayersLayerer {
    /**
     * Writes into layers each node's layer (from 0) as its given level ranks among the levels
     * given; returns the number of layers. Levels 2, -1 and 5 give layers 1, 0 and 2.
     */
    int assignGivenLayers(LayoutGraph graph, IntMap given, IntMap layers) {
        TreeSet<Integer> levels = new TreeSet<Integer>();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            levels.add(given.getInt(c.node()));
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            layers.setInt(c.node(), levels.headSet(given.getInt(c.node())).size());
        return levels.size();
    }
}
