/*
 * Runs the core layout first, then checks each arc that has an EdgePair in the port attributes. A
 * configured end is checked when its first or last route segment leaves the node along the wrong
 * axis. For a horizontal segment that means the anchor is on the top or bottom side; for a
 * vertical one, on the left or right side. In that case the anchor point is added as an extra
 * route point at that end. The point list is then written back for every arc with a pair.
 */
package mirira;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.geom.Distance;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.geom.SweepInput;

class EdgePortAdjuster extends DelegatingLayouter {
    private final Attributes portData;

    EdgePortAdjuster(CoreLayouter delegate, Attributes ports) {
        super(delegate);
        portData = ports;
    }

    /**
     * Defers entirely to the delegate.
     */
    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        // The core must lay out first, because the checks below read its routes and anchors.
        layoutCore(graph);
        ArcIterator iter = graph.getArcs();
        while (iter.hasNext()) {
            Arc e = iter.getNode();
            EdgePair info = (EdgePair) portData.get(e);
            if (info != null) {
                RouteQuery route = graph.getEdgeRoute(e);
                EdgeList points = graph.getEdgePointList(e);
                // Only ends with a stored list are checked; the other end is left as routed.
                if (info.fromEdges != null) {
                    SweepInput firstSeg = route.getSegment(0);
                    if ((firstSeg.isHorizontal() && isBlockedHorizontal(graph, e, true))
                            || (firstSeg.isVertical() && isBlockedVertical(graph, e, true))) {
                        // Prepending the source anchor adds a first segment from the anchor to the
                        // old start point.
                        points.addFirst(graph.computeSourceAnchor(e));
                    }
                }
                if (info.toEdges != null) {
                    SweepInput lastSeg = route.getSegment(route.getSegmentCount() - 1);
                    if ((lastSeg.isHorizontal() && isBlockedHorizontal(graph, e, false))
                            || (lastSeg.isVertical() && isBlockedVertical(graph, e, false))) {
                        points.addLast(graph.computeTargetAnchor(e));
                    }
                }
                // Written back even when neither end added a point.
                graph.setEdgeRoute(e, points);
            }
            iter.next();
        }
    }

    private static boolean isBlockedHorizontal(LayoutGraph graph, Arc e,
            boolean isSource) {
        Rect bounds = graph.getNodeBounds(isSource ? e.getSource() : e.getTarget());
        Distance anchor = isSource ? graph.computeSourceAnchor(e) : graph
                .computeTargetAnchor(e);
        // Example: bounds x=0, y=0, w=10, h=10 and anchor (5,0). x lies in 0..10 and y is at most
        // 0, so the anchor sits on the top side and a horizontal segment counts as blocked.
        return anchor.x >= bounds.x
                && anchor.x <= bounds.x + bounds.getWidth()
                && (anchor.y <= bounds.y || anchor.y >= bounds.y + bounds
                        .getHeight());
    }

    private static boolean isBlockedVertical(LayoutGraph graph, Arc e,
            boolean isSource) {
        Rect bounds = graph.getNodeBounds(isSource ? e.getSource() : e.getTarget());
        Distance anchor = isSource ? graph.computeSourceAnchor(e) : graph
                .computeTargetAnchor(e);
        // Example: the same 10x10 box with anchor (10,5). y lies in 0..10 and x reaches the right
        // side, so a vertical segment counts as blocked.
        return anchor.y >= bounds.y
                && anchor.y <= bounds.y + bounds.getHeight()
                && (anchor.x >= bounds.x + bounds.getWidth() || anchor.x <= bounds.x);
    }
}
