/*
 * Computes bend coordinates for a list of edges whose routed end is the arc's source, placing
 * their lanes at y values beyond the partition's bottom. The constructor measures the span once.
 * Each computeOffset call then takes one lane from the counters usedSpace and remainingSpace, so
 * the order in which edges are offered changes the result. The build methods return point lists
 * ending at tgt, rounding corners with the context margin when one is set.
 */
package app.graph.route2;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Right outgoing edges.
 */
class RightPortStrategy implements RoutingStrategy {
    /** set of outgoing edges */
    private final List edges;    
    
    /** partition */
    private final EdgeBounds partition;
    
    /** layout context */
    private final PartitionContext context;
    
    /**
     * Offset from the base handed to the next edge whose target y is smaller than its source y; it
     * starts at zero and grows by one spacing per such edge.
     */
    double remainingSpace;
    
    /**
     * Offset handed to the next edge whose target y is larger than its source y; it starts at the
     * full span and shrinks by one spacing per such edge, the reverse of remainingSpace.
     */
    double usedSpace;
    
    /**
     * Creates a new instance of RightPortStrategy
     * @param edges set of routed edges
     * @param partition partition
     * @param context layout context
     */
    public RightPortStrategy(List edges, EdgeBounds partition, PartitionContext context) {
        this.edges = edges;
        this.partition = partition;
        this.context = context;
        
        // With a margin, twice the margin comes off the span before it is stored in usedSpace.
        if (context.hasMargin()) {
            remainingSpace = 0;
            usedSpace = RouteMath.span(edges, context.getStorageKey(), true, context, partition) - 2.0 * context.getMargin();
        } else {
            remainingSpace = 0;
            usedSpace = RouteMath.span(edges, context.getStorageKey(), true, context, partition);
        }
    }

    public double computeOffset(Distance src, Distance tgt, Arc arc) {
        // A skipped source gets no lane: the source's x is returned and neither counter moves.
        if (context.isSkipped(arc.getSource())) {
            return src.getX();
        }
        
        double spacing = context.getSpacing();
        double minOffset = context.getMinOffset();
        double margin = Math.min(context.getMargin(), Math.abs(src.x - tgt.x) * 0.5);
        
        double extent = RouteMath.rightExtent(edges, context);
        // Base offset is bottom plus the larger of the right extent and the minimum offset, plus
        // the capped margin when enabled; e.g. bottom 200, extent 10, minOffset 5 and no margin
        // give 210.
        double offset = partition.getBottom() + Math.max(extent, minOffset) + (context.hasMargin() ? margin : 0);
        if (context.isRouted(arc.getSource())) {
            // With usedSpace 12 and spacing 4, successive downward edges get 222, 218, 214 from a
            // base of 210, so the first edge takes the farthest lane.
            if (tgt.getY() > src.getY()) {
                offset += usedSpace;
                usedSpace -= spacing;
                
                return offset;
            }
            
            // Upward edges start at the base and each later one moves a spacing further out;
            // unrouted sources and equal y values get the base offset alone.
            if (tgt.getY() < src.getY()) {
                offset += remainingSpace;
                remainingSpace += spacing;
            }
        }
        
        return offset;
    }

    public List getEdges() {
        return edges;
    }

    /**
     * Callers get the arc's source as the node routed from, and the skip test in
     * buildSegmentPoints checks the same node through this method.
     */
    public Node getSourceNode(Arc arc) {
        return arc.getSource();
    }

    public Distance getSourcePoint(LayoutGraph graph, RouteSegment segment) {
        return graph.getRightDistance(segment.getEdge());
    }

    public Distance getTargetPoint(LayoutGraph graph, RouteSegment segment) {
        return segment.getLocation();
    }

    /**
     * With a margin the two points form a corner into tgt: one margin short of tgt along x at y,
     * then tgt one margin past y. E.g. src 50, tgt 80, box left 40, extent 4 give a gap of 40 less
     * 4, so a margin of 3 stays 3: (77, y) and (80, y+3).
     */
    public List buildEndPoints(double src, double tgt, double y) {
        ArrayList result = new ArrayList();
        if (context.hasMargin()) {
            NodeBox box = partition.getNodeBox();
            double gap = Math.abs(tgt - (src < tgt ? box.getLeft() : box.getRight()));
            
            double extent = Math.max(RouteMath.rightExtent(edges, context), context.getMinOffset());            
            double margin = Math.min(context.getMargin(), gap - (extent < gap ? extent : 0));
            
            result.add(new Distance(tgt + (src < tgt ? -margin : margin), y));
            result.add(new Distance(tgt, y + margin));
        } else {
            result.add(new Distance(tgt, y));
        }
        
        return result;
    }

    public List buildRoutePoints(double src, double tgt, double endY, SegmentMath segs) {
        ArrayList ret = new ArrayList();
        
        NodeBox box = partition.getNodeBox();
        double center = box.getCenter();
        double right = box.getRight();
        double left = box.getLeft();
        
        if (context.getRouteMode() == 0) {
            double rightDist = segs.getRightExtent();
            double y = context.getMinOffset();
            double bottom = partition.getBottom();
            // The left column is used when tgt is left of the box center and src differs from tgt,
            // otherwise the right one, pushed out by the right extent; mode 0 runs the column from
            // endY to bottom plus minOffset, then across to tgt.
            if ((src > tgt && tgt < center) || (src < tgt && tgt < center)) {
                ret.add(new Distance(left - rightDist, endY));
                ret.add(new Distance(left - rightDist, bottom + y));
            } else {
                ret.add(new Distance(right + rightDist, endY));
                ret.add(new Distance(right + rightDist, bottom + y));
            }
            ret.add(new Distance(tgt, bottom + y));
            return ret;
        } 
        
        double margin = context.getMargin();
        // Other modes round the corners with the margin; limit is the lane y, and the route ends
        // two margins past it at tgt.
        double limit = partition.getBottom() + context.getMinOffset();
        
        if ((src > tgt && tgt < center) || (src < tgt && tgt < center)) {
            double left2 = left - segs.getRightExtent();
            ret.add(new Distance(left2, endY));
            ret.add(new Distance(left2 - margin, endY + margin));
            // A turn wider than two margins gets three corner points, otherwise one point moved by
            // the leftover distance; e.g. left2 10, margin 2, tgt 8 give distance 0 and the point
            // (8, limit + 4).
            if (Math.abs(left2 - margin - tgt) > 2 * margin) {
                ret.add(new Distance(left2 - margin, limit));
                ret.add(new Distance(left2, limit + margin));
                ret.add(new Distance(tgt - margin, limit + margin));
            } else {
                ret.add(new Distance(left2 - margin, limit + 2.0 * margin - Math.abs(left2 - margin - tgt)));
            }
            ret.add(new Distance(tgt, limit + 2.0 * margin));
        } else {
            // This is the mirror branch on the box's right side, with the column one margin right
            // of right3.
            double right3 = right + segs.getRightExtent();
            ret.add(new Distance(right3, endY));
            ret.add(new Distance(right3 + margin, endY + margin));
            if (Math.abs(right3 + margin - tgt) > 2 * margin) {
                ret.add(new Distance(right3 + margin, limit));
                ret.add(new Distance(right3, limit + margin));
                ret.add(new Distance(tgt + margin, limit + margin));
            } else {
                ret.add(new Distance(right3 + margin, limit + 2.0 * margin - Math.abs(right3 + margin - tgt)));
            }
            ret.add(new Distance(tgt, limit + 2.0 * margin));
        }
        
        return ret;
    }

    public boolean isSegmentVisible(double src, double tgt, SegmentMath segs) {
        double extent = segs.getRightExtent();
        double margin = context.hasMargin() ? context.getMargin() : 0;
        
        NodeBox box = partition.getNodeBox();
        double left = box.getLeft();
        double right = box.getRight();
        
        // Visible only when the ends differ by more than 0.01 and tgt lies strictly inside the box
        // horizontally, or lies within extent plus margin of the box's right side (when tgt is
        // right of src) or left side (otherwise).
        return Math.abs(tgt - src) > 0.01 && (left < tgt && right > tgt || Math.abs(tgt - (tgt > src ? right : left)) < extent + margin);
    }

    public List buildSegmentPoints(Arc remove, double src, double tgt) {
        ArrayList ret = new ArrayList();
        
        // extentA is the span used by all edges and extentB the removed edge's right extent; ends
        // within 0.01 of each other give an empty list.
        double extentA = RouteMath.usedSpan(edges, true, context);
        double extentB = context.getEdgeExtent(remove).getRightExtent();
        if (Math.abs(tgt - src) > 0.01) {
            double bottom = partition.getBottom();
            // A skipped source gets one point at tgt, the larger extent past bottom; otherwise the
            // points are (src, bottom + B) and (tgt, bottom + B + A), e.g. bottom 200, A 6, B 4
            // give (src, 204) and (tgt, 210).
            if (context.isSkipped(getSourceNode(remove))) {
                ret.add(new Distance(tgt, bottom + Math.max(extentA, extentB)));
                return ret;
            }
            ret.add(new Distance(src, bottom + extentB));
            ret.add(new Distance(tgt, bottom + extentB + extentA));
        }
        
        return ret;
    }
}
