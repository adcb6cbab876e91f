package mirira;

import app.graph.Attributes;
import app.layout2.CoreLayouter;

/**
 * Places rows of a routing graph from chart attributes and exposes the layouter it uses.
 */
interface RowPlacer {
    void init(RoutingGraph graph);

    void place(RoutingGraph graph, Attributes chart);

    CoreLayouter getLayouter();
}
