/*
 * Declares two passes over a layered graph, one routing edges and one refining them, with the same
 * inputs.
 */
package layout.ports.placement;

import app.layout2.LayoutGraph;

public interface MiriRaStage {
    void routeEdges(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider info, BendFactory bendFactory);

    void refineEdges(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider info, BendFactory bendFactory);

}
