package mirira;

import app.graph.Attributes;
import app.layout2.CoreLayouter;

/**
 * The edge routing of the partial layout: sets its router up for the drawing (applyStyle), routes
 * the edges (routeEdges) and exposes the layouter it uses.
 */
interface RowPlacer {
    void applyStyle(RoutingGraph graph);

    void routeEdges(RoutingGraph graph, Attributes chart);

    CoreLayouter getLayouter();
}
