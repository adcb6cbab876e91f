/*
 * Finds candidate bus segments in the space around a set of nodes and keeps a limited number per
 * direction. route computes the node bounds and a margin-enlarged box, sweeps that box
 * horizontally and vertically to collect rectangles, turns each rectangle into a center segment,
 * scores the boxes by their distance from the nodes and greedily keeps those whose lanes are not
 * too close. nodeBounds and expandedBounds are written by initBounds and read by the later steps,
 * so route's call order must be kept. Subclasses supply the port model, gap and span values.
 */
package app.layout.chart;

import app.geom.Distance;
import app.geom.SweepInput;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.NodeLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

abstract class RouterContext
{
    /**
     * Side codes for createSegment: 1 uses max X, 2 max Y, 3 min X, 4 min Y and 0 the rectangle's
     * center; the switch there uses the literal values.
     */
    private static final byte SIDE_CENTER = 0;
    private static final byte SIDE_RIGHT = 1;
    private static final byte SIDE_BOTTOM = 2;
    private static final byte SIDE_LEFT = 3;
    private static final byte SIDE_TOP = 4;
    private static final double OVERLAP_RATIO = 0.4;
    /**
     * Minimum length for candidates after the first one kept per direction; filterCandidates keeps
     * only lengths strictly above it, while sortAndSelect stops only below it.
     */
    private double minGap;
    /**
     * Cap on boxes kept per direction and half the initial list capacity; a negative value makes
     * the ArrayList constructors in sortAndSelect and assignLanes throw.
     */
    private int maxPerLane;
    private boolean enabled = true;
    private boolean reserved = false;
    /**
     * Bounds of the iterated nodes, and those bounds grown by the margin on every side; both stay
     * null until initBounds runs.
     */
    private Rectangle2D nodeBounds;
    private Rectangle2D expandedBounds;

    /**
     * Its x or y, truncated to int, is the snapping coordinate in createSegment.
     */
    abstract Distance getPortModel();

    abstract boolean isCompact();

    abstract double getGap();

    abstract double getMinSpan();

    abstract double getMaxSpan();

    abstract double getNodeSpacing();

    abstract double getEdgeSpacing();

    boolean isEnabled()
    {
        return this.enabled;
    }

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    int getMaxPerLane()
    {
        return this.maxPerLane;
    }

    void setMaxPerLane(int maxPerLane)
    {
        this.maxPerLane = maxPerLane;
    }

    double getMinGap()
    {
        return this.minGap;
    }

    void setMinGap(double minGap)
    {
        this.minGap = minGap;
    }

    List route(LayoutGraph layoutGraph, NodeIterator nodeIterator)
    {
        // Bounds come first: collectRoutes sweeps expandedBounds and addCandidates tests
        // rectangles against nodeBounds.
        this.initBounds(layoutGraph, nodeIterator);
        boolean[] directions = new boolean[]{true, false};
        List[] rectangleLists = new List[]{new EdgeList(), new EdgeList()};
        this.collectRoutes(layoutGraph, directions[0], rectangleLists[0]);
        this.collectRoutes(layoutGraph, directions[1], rectangleLists[1]);
        List[] candidateLists = new List[]{new EdgeList(), new EdgeList()};
        this.addCandidates(rectangleLists[0], candidateLists[0], directions[0], this.isCompact());
        this.addCandidates(rectangleLists[1], candidateLists[1], directions[1], this.isCompact());
        // allEmpty is true as soon as either list is empty, so a compact layout with candidates in
        // one direction only also retries both; the retry appends, so the non-empty list gains
        // unsnapped segments for the same rectangles.
        if (RouterContext.allEmpty(candidateLists) && this.isCompact()) {
            this.addCandidates(rectangleLists[0], candidateLists[0], directions[0], false);
            this.addCandidates(rectangleLists[1], candidateLists[1], directions[1], false);
        }
        // This also fires when only one direction is empty, and the fallback then joins list 0
        // even if it already has candidates; with an enlarged center of (100,50) it runs from
        // (90,50) to (110,50).
        if (RouterContext.allEmpty(candidateLists)) {
            // fall back to a short horizontal segment through the center of the enlarged bounds
            RouteSegment routeSegment = new RouteSegment(this.expandedBounds.getCenterX() - 10.0, this.expandedBounds.getCenterY(), this.expandedBounds.getCenterX() + 10.0, this.expandedBounds.getCenterY());
            candidateLists[0].add(new NodeBox(routeSegment, true, this.expandedBounds));
        }
        return this.assignLanes(layoutGraph, candidateLists, nodeIterator);
    }

    /**
     * Builds node boxes from two lists of sweep inputs without penalty scoring: each list is
     * sorted with DescendingComparator, its first input is taken, and later ones are taken while
     * their length is at least minGap and fewer than maxPerLane came from that list. With
     * maxPerLane 2, minGap 10 and sorted lengths 50, 40, 30, boxes for 50 and 40 are built. The
     * sort reorders the caller's lists, and inputLists needs at least two entries.
     */
    List sortAndSelect(LayoutGraph layoutGraph, List[] inputLists)
    {
        int flag = RoutingFlags.FLAG;
        List result = new ArrayList(2 * this.maxPerLane);
        boolean[] directions = new boolean[]{true, false};
        int listIndex = 0;
        while (true) {
            int index = listIndex;
            scan: while (true) {
                if (index < directions.length) {
                    if (!inputLists[listIndex].isEmpty()) {
                        Collections.sort(inputLists[listIndex], new DescendingComparator(this));
                        int count = 0;
                        Iterator iterator = inputLists[listIndex].iterator();
                        do {
                            if (!iterator.hasNext()) break;
                            SweepInput input = (SweepInput)iterator.next();
                            index = count;
                            if (flag != 0) continue scan;
                            // count is 0 for the first input, so it passes even when shorter than
                            // minGap or when maxPerLane is 0.
                            if (index > 0 && (input.length() < this.minGap || count >= this.maxPerLane)) break;
                            Distance start = input.getStart();
                            Distance end = input.getEnd();
                            RouteSegment routeSegment = new RouteSegment(start.getX(), start.getY(), end.getX(), end.getY());
                            NodeBox nodeBox = new NodeBox(routeSegment);
                            nodeBox.placeNode(layoutGraph);
                            result.add(nodeBox);
                            ++count;
                        } while (flag == 0);
                    }
                    ++listIndex;
                    if (flag == 0) break;
                }
                return result;
            }
        }
    }

    private void initBounds(LayoutGraph layoutGraph, NodeIterator nodeIterator)
    {
        this.nodeBounds = LayoutUtil.boundsOf(layoutGraph, nodeIterator);
        // Both spans are truncated to int before the larger is chosen; spans 15.7 and 20.2 give
        // 20, so the margin is 20 plus the gap when compact and 40 otherwise, added on each side.
        int maxSpan = Math.max((int)this.getMinSpan(), (int)this.getMaxSpan());
        double margin = this.isCompact() ? (double)maxSpan + this.getGap() : (double)(2 * maxSpan);
        this.expandedBounds = new Rectangle2D.Double(this.nodeBounds.getX() - margin, this.nodeBounds.getY() - margin, this.nodeBounds.getWidth() + 2.0 * margin, this.nodeBounds.getHeight() + 2.0 * margin);
    }

    private void collectRoutes(LayoutGraph layoutGraph, boolean horizontal, List list)
    {
        // The RectangleCollector appends what the sweep reports to list; the sweep covers
        // expandedBounds and all nodes and edges of the graph, not only the iterated ones.
        SweepRouter.runSweep(new RectangleCollector(this, list), layoutGraph, horizontal, this.expandedBounds, layoutGraph.nodes(), layoutGraph.edges());
    }

    /**
     * Side 0 asks createSegment for a segment through the rectangle's center along the sweep
     * direction; snap switches on grid snapping, and rectangles whose segment comes back null are
     * skipped.
     */
    private void addCandidates(Collection collection, List list, boolean horizontal, boolean snap)
    {
        int flag = RoutingFlags.FLAG;
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            Rectangle2D rectangle2D = (Rectangle2D)iterator.next();
            RouteSegment routeSegment = RouterContext.createSegment(rectangle2D, (byte)0, horizontal, snap, this.getPortModel(), this.getGap());
            if (routeSegment == null) continue;
            boolean outside = !this.nodeBounds.intersects(rectangle2D);
            list.add(new NodeBox(routeSegment, outside, rectangle2D));
            if (flag != 0) return;
        }
    }

    /**
     * Handles each direction in turn: filterCandidates trims the list, computePenalties scores and
     * orders it, and candidates are then taken while fewer than maxPerLane were placed for this
     * direction and isFreeSlot finds no close parallel box among those already accepted. The graph
     * node of each refused candidate is removed from layoutGraph. The penalty map is shared by
     * both directions and disposed only after the final sort, since the comparator reads it.
     */
    private List assignLanes(LayoutGraph layoutGraph, List[] candidateLists, NodeIterator nodeIterator)
    {
        int flag = RoutingFlags.FLAG;
        IntMap penalties = layoutGraph.createNodeMap();
        ArrayList result = new ArrayList(2 * this.maxPerLane);
        for (int listIndex = 0; listIndex < candidateLists.length; ++listIndex) {
            List list = candidateLists[listIndex];
            if (flag != 0) return result;
            if (list.size() == 0) continue;
            ArrayList candidates = this.filterCandidates(list);
            this.computePenalties(layoutGraph, candidates, nodeIterator, penalties);
            int placed = 0;
            for (int index = 0; index < candidates.size(); ++index) {
                NodeBox nodeBox = (NodeBox)candidates.get(index);
                if (placed < this.maxPerLane && this.isFreeSlot(result, nodeBox)) {
                    result.add(nodeBox);
                    ++placed;
                    if (flag != 0) {
                        layoutGraph.removeNode(nodeBox.getNode());
                    }
                } else {
                    layoutGraph.removeNode(nodeBox.getNode());
                }
                if (flag != 0) break;
            }
            // keep at least the best candidate of each direction
            if (placed == 0) {
                result.add(candidates.get(0));
            }
        }
        Collections.sort(result, this.rankComparator(penalties));
        layoutGraph.disposeMap(penalties);
        return result;
    }

    private ArrayList filterCandidates(List list)
    {
        int flag = RoutingFlags.FLAG;
        // Longest first means the first short candidate ends the scan: with minGap 10, lengths 30,
        // 12, 10, 25 become 30, 25, 12, 10 and only 10 is dropped, as it is not above 10. The
        // caller's list is reordered too.
        Collections.sort(list, new JunctionComparator(this));
        ArrayList arrayList = new ArrayList(list.size());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            NodeBox nodeBox = (NodeBox)iterator.next();
            // after the first candidate only those longer than the minimum gap are kept
            if (!(nodeBox.getLength() > this.minGap) && !arrayList.isEmpty()) break;
            arrayList.add(nodeBox);
            if (flag != 0) break;
        }
        return arrayList;
    }

    private void computePenalties(LayoutGraph layoutGraph, List list, NodeIterator nodeIterator, IntMap penalties)
    {
        int flag = RoutingFlags.FLAG;
        if (list.isEmpty()) {
            return;
        }
        // Node rectangles are read once into a temporary map before any candidate is placed, and
        // that map is disposed at the end.
        IntMap nodeRectangles = layoutGraph.createNodeMap();
        nodeIterator.rewind();
        while (nodeIterator.hasCurrent()) {
            nodeRectangles.set(nodeIterator.getFirst(), RouterContext.toRectangle(layoutGraph.nodeBoxOf(nodeIterator.getFirst())));
            nodeIterator.next();
            if (flag != 0) break;
        }
        double maxHorizontal = 0.4 * this.expandedBounds.getWidth();
        double maxVertical = 0.4 * this.expandedBounds.getHeight();
        for (NodeBox nodeBox : (List<NodeBox>)list) {
            nodeBox.placeNode(layoutGraph);
            double penalty = 0.0;
            if (flag != 0) return;
            nodeIterator.rewind();
            while (nodeIterator.hasCurrent()) {
                Rectangle2D rectangle2D = (Rectangle2D)nodeRectangles.get(nodeIterator.getFirst());
                // overlapOf is 0 when the projections overlap, so the score grows with how far the
                // box lies from each node: a box spanning x 0 to 10 against a node at 30 to 50
                // adds 20, or the cap of 16 when the enlarged width is 40.
                penalty += Math.min(Math.abs(RouterContext.overlapOf(nodeBox.getBounds(), rectangle2D, true)), maxHorizontal);
                penalty += Math.min(Math.abs(RouterContext.overlapOf(nodeBox.getBounds(), rectangle2D, false)), maxVertical);
                nodeIterator.next();
            }
            // Adding 0.5 before floor rounds to the nearest whole number, so 12.5 becomes 13 and
            // 12.4 becomes 12.
            penalties.setDouble(nodeBox.getNode(), Math.floor(penalty + 0.5));
        }
        layoutGraph.disposeMap(nodeRectangles);
        Collections.sort(list, this.rankComparator(penalties));
    }

    /**
     * Only start coordinates of boxes with the same orientation are compared; with maxSpan 20 and
     * an accepted box starting at 100, a parallel box at 130 is refused and one at 140 accepted,
     * as the bounds are strict. An empty collection accepts any box.
     */
    private boolean isFreeSlot(Collection collection, NodeBox nodeBox)
    {
        int flag = RoutingFlags.FLAG;
        for (NodeBox other : (Collection<NodeBox>)collection) {
            boolean horizontal = other.isHorizontal();
            // a slot is taken by a parallel box closer than twice the maximum span
            while (horizontal == nodeBox.isHorizontal() && other.getStartCoordinate() - 2.0 * this.getMaxSpan() < nodeBox.getStartCoordinate() && nodeBox.getStartCoordinate() < other.getStartCoordinate() + 2.0 * this.getMaxSpan()) {
                horizontal = false;
                if (flag == 0) return horizontal;
            }
        }
        return true;
    }

    /**
     * Wraps the penalty map in a LayoutContext comparator, so the map must stay alive while any
     * sort that uses it runs.
     */
    private Comparator rankComparator(IntMap intMap)
    {
        return new LayoutContext(this, intMap);
    }

    private void debugDumpBoxes(LayoutGraph layoutGraph, List[] rectangleLists)
    {
        int flag = RoutingFlags.FLAG;
        NodeMap nodeMap = (NodeMap)layoutGraph.getDataProvider("y.layout.router.BusRouter.DEBUG_INFO_DPKEY");
        int listIndex = 0;
        while (listIndex < rectangleLists.length) {
            Iterator iterator = rectangleLists[listIndex].iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Rectangle2D rectangle2D = (Rectangle2D)iterator.next();
                    Node node = layoutGraph.createNode();
                    layoutGraph.setSize(node, rectangle2D.getWidth(), rectangle2D.getHeight());
                    layoutGraph.setNodeLocation(node, rectangle2D.getX(), rectangle2D.getY());
                    nodeMap.set(node, (Object)"bbRectangle");
                    if (flag != 0) break;
                    continue;
                }
                ++listIndex;
                break;
            }
            if (flag != 0) return;
        }
    }

    private static double overlapAlong(RouteSegment routeSegment, RouteSegment routeSegment2, boolean horizontal)
    {
        double start = horizontal ? routeSegment.getStartX() : routeSegment.getStartY();
        double end = horizontal ? routeSegment.getEndX() : routeSegment.getEndY();
        double min = Math.min(start, end);
        double max = Math.max(start, end);
        double start2 = horizontal ? routeSegment2.getStartX() : routeSegment2.getStartY();
        double end2 = horizontal ? routeSegment2.getEndX() : routeSegment2.getEndY();
        double min2 = Math.min(start2, end2);
        double max2 = Math.max(start2, end2);
        return RouterContext.intervalGap(min, max, min2, max2);
    }

    /**
     * Projects both rectangles onto x when horizontal is true, otherwise onto y, and measures the
     * gap between the two ranges with intervalGap.
     */
    private static double overlapOf(Rectangle2D rectangle2D, Rectangle2D rectangle2D2, boolean horizontal)
    {
        double min = horizontal ? rectangle2D.getX() : rectangle2D.getY();
        double max = horizontal ? rectangle2D.getX() + rectangle2D.getWidth() : rectangle2D.getY() + rectangle2D.getHeight();
        double min2 = horizontal ? rectangle2D2.getX() : rectangle2D2.getY();
        double max2 = horizontal ? rectangle2D2.getX() + rectangle2D2.getWidth() : rectangle2D2.getY() + rectangle2D2.getHeight();
        return RouterContext.intervalGap(min, max, min2, max2);
    }

    // signed distance between two intervals, 0 when they overlap
    private static double intervalGap(double min, double max, double min2, double max2)
    {
        // Example with a first range of 10 to 20: a second range of 0 to 5 gives -5, 25 to 30
        // gives 5, and 15 to 30 or 20 to 30 gives 0.
        if (max2 < min) {
            return max2 - min;
        }
        if (!(max < min2)) return 0.0;
        return min2 - max;
    }

    // builds a segment along the given side of the rectangle, optionally snapped to the port grid
    static RouteSegment createSegment(Rectangle2D rectangle2D, byte side, boolean horizontal, boolean snap, Distance distance, double gap)
    {
        int flag = RoutingFlags.FLAG;
        double position = 0.0;
        // Sides 1 to 4 fix the position on that rectangle edge and override horizontal, rounding
        // inward; side 0 keeps the given direction and rounds the center up; any other side
        // returns null.
        switch (side) {
            case 1: {
                position = Math.floor(rectangle2D.getMaxX());
                horizontal = false;
                if (flag == 0) break;
            }
            case 2: {
                position = Math.floor(rectangle2D.getMaxY());
                horizontal = true;
                if (flag == 0) break;
            }
            case 3: {
                position = Math.ceil(rectangle2D.getMinX());
                horizontal = false;
                if (flag == 0) break;
            }
            case 4: {
                position = Math.ceil(rectangle2D.getMinY());
                horizontal = true;
                if (flag == 0) break;
            }
            case 0: {
                position = horizontal ? Math.ceil(rectangle2D.getCenterY()) : Math.ceil(rectangle2D.getCenterX());
                if (flag != 0) return null;
                break;
            }
            default: {
                return null;
            }
        }
        // The segment spans the rectangle along its direction, rounded inward to whole numbers: x
        // from 10.3 to 50.7 gives 11 to 50, and with y from 0 to 20 a centered horizontal segment
        // lies at y 10.
        double start = horizontal ? Math.ceil(rectangle2D.getMinX()) : Math.ceil(rectangle2D.getMinY());
        double end = horizontal ? Math.floor(rectangle2D.getMaxX()) : Math.floor(rectangle2D.getMaxY());
        // Snapping uses the port model's coordinate on the segment's axis, truncated to int,
        // together with the gap; a NaN from the helpers or an end before the start makes the
        // method return null.
        if (snap) {
            int coordinate = (int)(horizontal ? distance.getX() : distance.getY());
            position = GeometryUtils.snapToLane(position, coordinate, gap, horizontal ? rectangle2D.getMinY() : rectangle2D.getMinX(), horizontal ? rectangle2D.getMaxY() : rectangle2D.getMaxX());
            start = GeometryUtils.snapEdge(start, coordinate, gap, true);
            end = GeometryUtils.snapEdge(end, coordinate, gap, false);
            if (Double.isNaN(position) || Double.isNaN(start) || Double.isNaN(end) || end < start) {
                return null;
            }
        }
        if (horizontal) return new RouteSegment(start, position, end, position);
        return new RouteSegment(position, start, position, end);
    }

    static Rectangle2D toRectangle(NodeLayout nodeLayout)
    {
        return new Rectangle2D.Double(nodeLayout.getX(), nodeLayout.getY(), nodeLayout.getWidth(), nodeLayout.getHeight());
    }

    static boolean allEmpty(Collection[] collections)
    {
        // Returns true for a null array or as soon as any collection is empty; false comes only
        // when every collection has elements, which includes an empty array. A null element
        // throws.
        int flag = RoutingFlags.FLAG;
        if (collections == null) {
            return true;
        }
        for (int index = 0; index < collections.length; ++index) {
            boolean empty = collections[index].isEmpty();
            if (flag != 0) return empty;
            if (!empty) continue;
            return true;
        }
        return false;
    }

    static boolean isEnabledOf(RouterContext context)
    {
        return context.enabled;
    }

    static boolean isReservedOf(RouterContext context)
    {
        return context.reserved;
    }
}
