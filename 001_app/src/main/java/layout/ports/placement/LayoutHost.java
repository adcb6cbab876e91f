package layout.ports.placement;

import app.graph.Arc;
import app.layout2.LayoutGraph;

/**
 * The layered layout that {@link UndirectedLayerer} works for: it lays out each arc of a leaf that
 * came back into its neighbour's layer ({@link UndirectedLayerer#updateNodes}).
 */
interface LayoutHost {
    void layerArc(LayoutGraph graph, NodeEdgeInfoProvider infos, Arc arc);
}
