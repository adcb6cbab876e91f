/*
 * Computes bend coordinates for a list of edges whose routed end is the arc's target, placing
 * their lanes at y values less than the partition's top. The constructor measures the available
 * span once. After that, each computeOffset call hands out one lane from the counters usedSpace
 * and remainingSpace, so the results depend on the order in which edges are offered. The build
 * methods turn x and y values into point lists, rounding corners with the context margin when one
 * is set.
 */
package app.graph.route2;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Left outgoing edges.
 */
class LeftPortStrategy implements RoutingStrategy {
    /** set of outgoing edges */
    private final List edges;    
    
    /** partition */
    private final EdgeBounds partition;
    
    /** layout context */
    private final PartitionContext context;
    
    /**
     * Offset from the base handed to the next edge whose target y is smaller than its source y; it
     * starts at the full span and drops by one spacing after each such edge.
     */
    double remainingSpace;
    
    /**
     * Offset handed to the next edge whose target y is larger than its source y; it starts at zero
     * and grows by one spacing per such edge, so these edges fill lanes from the base outward
     * while the others fill from the far end inward.
     */
    double usedSpace;
    
    /**
     * Creates a new instance of LeftPortStrategy
     * @param edges set of routed edges
     * @param partition partition
     * @param context layout context
     */
    public LeftPortStrategy(List edges, EdgeBounds partition, PartitionContext context) {
        this.edges = edges;
        this.partition = partition;
        this.context = context;
        
        // With a margin, twice the margin is taken off the measured span before it becomes the
        // starting value of remainingSpace.
        if (context.hasMargin()) {
            remainingSpace = RouteMath.span(edges, context.getStorageKey(), false, context, partition) - 2.0 * context.getMargin();
            usedSpace = 0;
        } else {
            remainingSpace = RouteMath.span(edges, context.getStorageKey(), false, context, partition);
            usedSpace = 0;
        }
    }
    
    public double computeOffset(Distance src, Distance tgt, Arc arc) {
        // A skipped target gets no lane: the target's x is returned as the offset and neither
        // counter moves.
        if (context.isSkipped(arc.getTarget())) {
            return tgt.getX();
        }
        
        double spacing = context.getSpacing();
        double minOffset = context.getMinOffset();
        // The corner margin is capped at half the horizontal distance between the points, e.g. a
        // margin of 10 with src.x 0 and tgt.x 8 gives 4.
        double margin = Math.min(context.getMargin(), Math.abs(src.x - tgt.x) * 0.5);
        
        double extent = RouteMath.leftExtent(edges, context);
        // Base offset is top minus the larger of the edges' left extent and the minimum offset,
        // minus the margin when enabled; e.g. top 100, extent 10, minOffset 5 and no margin give
        // 90.
        double offset = partition.getTop() - Math.max(extent, minOffset) - (context.hasMargin() ? margin : 0);
        // Only routed targets consume lanes; a routed edge with equal y values, or any unrouted
        // one, gets the base offset and leaves both counters as they are.
        if (context.isRouted(arc.getTarget())) {
            if (tgt.getY() > src.getY()) {
                // With spacing 4 and usedSpace 0, successive downward edges get 90, 86, 82 from a
                // base of 90.
                offset -= usedSpace;
                usedSpace += spacing;
                
                return offset;
            }
            
            if (tgt.getY() < src.getY()) {
                // An upward edge takes the lane remainingSpace away from the base, and the next
                // upward edge is placed one spacing closer.
                offset -= remainingSpace;
                remainingSpace -= spacing;
            }
        }
        
        return offset;
    }

    public List getEdges() {
        return edges;
    }

    /**
     * Callers get the arc's target as the node this strategy routes from; the skip tests in
     * computeOffset and buildSegmentPoints check the same node.
     */
    public Node getSourceNode(Arc arc) {
        return arc.getTarget();
    }

    public Distance getSourcePoint(LayoutGraph graph, RouteSegment segment) {
        return segment.getLocation();
    }

    public Distance getTargetPoint(LayoutGraph graph, RouteSegment segment) {
        return graph.getLeftDistance(segment.getEdge());
    }

    /**
     * Without a margin a single point (src, y) is returned; with one, two points form a corner:
     * src one margin before y, then one margin along x toward tgt at y.
     */
    public List buildEndPoints(double src, double tgt, double y) {
        ArrayList result = new ArrayList();
        if (context.hasMargin()) {
            NodeBox box = partition.getNodeBox();
            double gap = Math.abs(src - (src < tgt ? box.getLeft() : box.getRight()));
            
            double extent = Math.max(RouteMath.leftExtent(edges, context), context.getMinOffset());            
            // The gap runs from src to the box's left side when tgt is right of src, else to its
            // right side, and loses the extent when smaller; e.g. src 50, tgt 80, left 40, extent
            // 4 give 6, so a margin of 3 yields (50, y-3) and (53, y).
            double margin = Math.min(context.getMargin(), gap - (extent < gap ? extent : 0));
            
            result.add(new Distance(src, y - margin));
            result.add(new Distance(src + (src < tgt ? margin : -margin), y));
        } else {
            result.add(new Distance(src, y));
        }
        
        return result;
    }

    public List buildRoutePoints(double src, double tgt, double endY, SegmentMath segs) {
        ArrayList ret = new ArrayList();
        
        NodeBox box = partition.getNodeBox();
        double center = box.getCenter();
        double left = box.getLeft();
        double right = box.getRight();

        // Route mode 0 uses square corners: src at the lane y (top minus minOffset), the column x
        // at the same y, then the column x at endY.
        if (context.getRouteMode() == 0) {
            double x;
            double extent = segs.getLeftExtent();
            // Both halves of the test require src right of the box center, so the right column
            // (right plus the left extent) is chosen only then; when src equals tgt, neither half
            // holds and the left column is used.
            if ((src > tgt && src > center) || (src < tgt && src > center)) {
                x = right + extent;
            } else {
                x = left - extent;
            }
            Distance end = new Distance(x, endY);
            ret.add(new Distance(src, partition.getTop() - context.getMinOffset()));
            // The x here is end.getX(), the x of the end point.
            ret.add(new Distance(end.getX(), partition.getTop() - context.getMinOffset()));
            ret.add(end);
            return ret;
        } 
        
        // Other modes round each corner with the context margin; limit is the lane y, and the
        // route starts two margins before it at src.
        double margin = context.getMargin();
        double limit = partition.getTop() - context.getMinOffset();
        
        if ((src > tgt && src > center) || (src < tgt && src > center)) {
            double right2 = right + segs.getLeftExtent();
            ret.add(new Distance(src, limit - 2.0 * margin));
            // A turn wider than two margins gets three corner points, otherwise one point shifted
            // by the leftover distance; e.g. src 70, right2 68 and margin 2 give distance 0 and
            // the point (70, limit - 4).
            if (Math.abs(src - right2 - margin) > 2 * margin) {
            
                ret.add(new Distance(src + margin, limit - margin));
                ret.add(new Distance(right2, limit - margin));
                ret.add(new Distance(right2 + margin, limit));
            } else {
                ret.add(new Distance(right2 + margin, limit - 2.0 * margin + Math.abs(src - right2 - margin)));
            }
            // Both branches finish with a corner from the column one margin outside the box edge
            // line back to that line at endY.
            ret.add(new Distance(right2 + margin, endY - margin));
            ret.add(new Distance(right2, endY));
        } else {
            double x = left - segs.getLeftExtent();
            ret.add(new Distance(src, limit - 2.0 * margin));
            // This is the mirror of the right branch: the column lies one margin left of x, and
            // the distance test uses src - x + margin.
            if (Math.abs(src - x + margin) > 2 * margin) {
                ret.add(new Distance(src - margin, limit - margin));
                ret.add(new Distance(x, limit - margin));
                ret.add(new Distance(x - margin, limit));
            } else {
                ret.add(new Distance(x - margin, limit - 2.0 * margin + Math.abs(src - x + margin)));
            }
            ret.add(new Distance(x - margin, endY - margin));
            ret.add(new Distance(x, endY));
        }
        
        return ret;
    }

    public boolean isSegmentVisible(double src, double tgt, SegmentMath segs) {
        double extent = segs.getLeftExtent();
        double margin = context.hasMargin() ? context.getMargin() : 0;
        
        NodeBox box = partition.getNodeBox();
        double left = box.getLeft();
        double right = box.getRight();
        
        // Visible only when the ends differ by more than 0.01 and src lies strictly inside the box
        // horizontally, or lies within extent plus margin of the box's left side (when tgt is
        // right of src) or right side (otherwise).
        return Math.abs(src - tgt) > 0.01 && (left < src && right > src || Math.abs(src - (tgt > src ? left : right)) < extent + margin);
    }

    public List buildSegmentPoints(Arc remove, double src, double tgt) {
        ArrayList ret = new ArrayList();
        
        // extentA is the span already used by all edges, and extentB is the removed edge's own
        // left extent.
        double extentA = RouteMath.usedSpan(edges, false, context);
        double extentB = context.getEdgeExtent(remove).getLeftExtent();
        // Ends within 0.01 of each other yield an empty list.
        if (Math.abs(tgt - src) > 0.01) {
            double top = partition.getTop();
            // A skipped target gets one point at the larger extent below top; otherwise the points
            // are (src, top - A - B) and (tgt, top - B), e.g. top 100, A 6, B 4 give (src, 90) and
            // (tgt, 96).
            if (context.isSkipped(remove.getTarget())) {
                ret.add(new Distance(src, top - Math.max(extentA, extentB)));
                return ret;
            }
            ret.add(new Distance(src, top - extentA - extentB));
            ret.add(new Distance(tgt, top - extentB));
        }
        
        return ret;
    }
}
