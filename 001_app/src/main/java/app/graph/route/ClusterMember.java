package app.graph.route;

import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.layout2.LayoutGraph;
import app.layout2.Side;
import java.util.ArrayList;
import java.util.List;

/**
 * An edge's present route as the router reads it: one route edge (RouteEdgeGroup) per segment, from the
 * source to the target, each on its line and between the lines of the segments before and after
 * it (RouteCache.connects compares these lines by identity). A path shared by the edges of a label
 * keeps that label.
 */
class ClusterMember {
    final LabelItem label;
    private final List nodes = new ArrayList();
    private final ArrayList firstPorts = new ArrayList();
    private final ArrayList secondPorts = new ArrayList();
    /**
     * The partition cells beside each segment's bend, below and above it (RoutingSegment caps its
     * corner's room by them); no cell while no partition fills them, which no file does yet.
     */
    EdgeData[] leftNodes;
    EdgeData[] rightNodes;

    ClusterMember(Arc edge, LayoutContext context) {
        this(edge, null, context);
    }

    ClusterMember(Arc edge, LabelItem label, LayoutContext context) {
        this.label = label;
        LayoutGraph graph = context.getGraph();
        List points = new ArrayList();
        points.add(graph.getSourcePointAbs(edge));
        points.addAll(graph.getPath(edge).getPoints());
        points.add(graph.getTargetPointAbs(edge));
        RouteQuery route = new RouteQuery(points);
        int count = route.getSegmentCount();
        firstPorts.add(points.get(0));
        secondPorts.add(points.get(points.size() - 1));
        leftNodes = new EdgeData[count];
        rightNodes = new EdgeData[count];
        for (int i = 0; i < count; i++) {
            RouteEdgeGroup node = new RouteEdgeGroup(edge, i, route.getSegment(i));
            // a segment going on along the line of the one before it lies on that same line
            RouteEdgeGroup previous = i > 0 ? (RouteEdgeGroup) nodes.get(i - 1) : null;
            if (previous != null && previous.getSide() == node.getSide()
                    && previous.node().getMin() == node.node().getMin()) {
                node.setBounds(previous.node());
            }
            nodes.add(node);
        }
        Interval[] junctions = new Interval[count + 1];
        for (int i = 0; i < count; i++) {
            RouteEdgeGroup node = (RouteEdgeGroup) nodes.get(i);
            Interval start = endLine(node, i - 1, junctions, i, route.getPoint(i));
            Interval end = endLine(node, i + 1, junctions, i + 1, route.getPoint(i + 1));
            // the line at the lower coordinate first
            boolean forward = node.getSide() == Side.DOWN || node.getSide() == Side.RIGHT;
            node.setEnds(forward ? start : end, forward ? end : start);
        }
    }

    /**
     * The line a segment ends on towards its neighbour: the neighbour's line when that runs the
     * other way, else a line across the segment at the point, shared with a neighbour on the same line.
     */
    private Interval endLine(RouteEdgeGroup node, int neighbour, Interval[] junctions, int point, Distance at) {
        if (neighbour >= 0 && neighbour < nodes.size()) {
            RouteEdgeGroup other = (RouteEdgeGroup) nodes.get(neighbour);
            if (other.node() != node.node()) {
                return other.node();
            }
        }
        if (junctions[point] == null) {
            double c = node.getSide() == Side.UP || node.getSide() == Side.DOWN ? at.getY() : at.getX();
            junctions[point] = new Interval(c, c);
        }
        return junctions[point];
    }

    int size() {
        return nodes.size();
    }

    RouteEdgeGroup getNode(int index) {
        return (RouteEdgeGroup) nodes.get(index);
    }

    /** The edge whose route this is. */
    Arc getOwner() {
        return getNode(0).getOwner();
    }

    /** The route's port points at the source end: its source point. */
    List getFirstPorts() {
        return firstPorts;
    }

    /** The route's port points at the target end: its target point. */
    ArrayList getSecondPorts() {
        return secondPorts;
    }

    /** The segment before the given one, null before the first. */
    RouteEdgeGroup leftOf(RouteEdgeGroup node) {
        int index = nodes.indexOf(node) - 1;
        return index >= 0 ? (RouteEdgeGroup) nodes.get(index) : null;
    }

    /** The segment after the given one, null after the last. */
    RouteEdgeGroup nextNode(RouteEdgeGroup node) {
        int index = nodes.indexOf(node) + 1;
        return index < nodes.size() ? (RouteEdgeGroup) nodes.get(index) : null;
    }

    /**
     * The pieces of a found path, in path order: each search node's piece in its cell (the
     * source's node has none). Adds them to the given list, or to a new one when it is null.
     */
    static List collect(LabelItem path, EdgeRouteRequest data, PathTable table, List into) {
        List segments = into != null ? into : new ArrayList(path.getCount());
        for (int i = 0; i < path.getCount(); i++) {
            EdgeSegment segment = path.nodeAt(i).getSegment();
            if (segment != null) {
                segments.add(segment);
            }
        }
        return segments;
    }
}
