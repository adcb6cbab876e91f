package app.graph.route;

import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.layout2.LayoutGraph;

/**
 * Default edge placement strategy of the default labeling strategy, run after the node boxes of
 * {@link LabelPlacer}: an edge that the search leaves out keeps its route, so each segment of that
 * route is registered with the controller as a box with the edge as its payload.
 */
class EdgeStrategy extends AbstractLabelPlacer {

    // overrides AbstractLabelPlacer
    public void placeLabels(LayoutContext context, LabelStrategy strategy) {
        super.placeLabels(context, strategy);
        LayoutGraph graph = context.getGraph();
        ChainData chainData = context.getSearchEngine();
        for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next()) {
            Arc edge = it.getNode();
            if (!chainData.isExcluded(edge)) {
                continue;
            }
            RouteQuery route = graph.getEdgeRoute(edge);
            for (int i = 0; i < route.getSegmentCount(); i++) {
                getController().register(route.getSegment(i).getBounds(), edge);
            }
        }
    }
}
