package layout.balanced;

import app.graph.IntMap;
import app.graph.NodeList;
import app.layout2.LayoutGraph;

/**
 * Assigns each node of a graph to a layer, so that arcs point from lower to higher layers.
 */
public interface Layerer {
    /**
     * Writes each node's layer (from 0) into the map and returns the number of layers. Arcs that
     * had to be reversed so that all arcs point down are reversed in the graph and added to the
     * list.
     */
    int assignLayers(LayoutGraph graph, IntMap layers, NodeList reversedEdges);
}
