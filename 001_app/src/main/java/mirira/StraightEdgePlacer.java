package mirira;

import app.geom.Distance;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

/**
 * The edge routing of the partial layout in a drawing that is neither orthogonal nor
 * octilinear: the edges it routes become straight lines between their node centers.
 */
class StraightEdgePlacer implements RowPlacer {
    public void applyStyle(RoutingGraph graph) {
    }

    public void routeEdges(RoutingGraph context, Attributes chart) {
        LayoutGraph graph = context.getLayoutGraph();
        Attributes marks = graph.getAttribute(context.getSelection());
        for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next())
            if (marks != null && marks.getBool(it.arc())) {
                graph.getEdgePoints(it.arc()).clear();
                graph.setEdgeSourcePoint(it.arc(), Distance.ZERO);
                graph.setEdgeTargetPoint(it.arc(), Distance.ZERO);
            }
    }

    public CoreLayouter getLayouter() {
        return null;
    }
}
