package app.layout2;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.geom.Distance;
import app.geom.Geometry;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;

public class LayeredLayout extends DelegatingLayouter {

    /**
     * The node spacing.
     */
    private double nodeSpacing = 10.0;

    /**
     * Switch for alternating edge routes. Default is true.
     */
    private boolean alternating = true;

    /**
     * Switch for stretching the layout.
     */
    private boolean stretched;

    /**
     * Aspect ratio. Default is 1.0
     */
    private double aspectRatio = 1.0;

    /**
     * The max width for the stretch layout mode.
     */
    private double maxWidth = 500;

    /**
     * Mirrors the layout depending on the ideal aspect ratio.
     */
    private boolean mirrored;

    /**
     * The spacing between parallel edges.
     */
    double edgeSpacing = 5;

    /**
     * Retrieves the edge spacing.
     *
     * @return the edge spacing
     */
    public double getEdgeSpacing() {
        return edgeSpacing;
    }

    /**
     * Sets the edge spacing.
     *
     * @param edgeSpacing the edge spacing to set
     */
    public void setEdgeSpacing(double edgeSpacing) {
        // Zero is allowed; all lanes then fall on one line.
        if (edgeSpacing < 0) {
            throw new IllegalArgumentException(
                    "Negative edge spacing: " + edgeSpacing);
        }
        this.edgeSpacing = edgeSpacing;
    }

    /**
     * Tests if the layout is mirrored.
     *
     * @return true if the layout is mirrored
     */
    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * Sets true to mirror the layout. Default is false.
     *
     * @param mirrored true to mirror the layout.
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Returns the minimum node spacing.
     *
     * @return the node spacing
     */
    public double getNodeSpacing() {
        return nodeSpacing;
    }

    /**
     * Sets the minimum node spacing.
     *
     * @param nodeSpacing the node spacing
     */
    public void setNodeSpacing(double nodeSpacing) {
        if (nodeSpacing < 0) {
            throw new IllegalArgumentException();
        }
        this.nodeSpacing = nodeSpacing;
    }

    /**
     * Tests if the layout alternates layers.
     *
     * @return true if the layout alternates layers, false if it does not.
     */
    public boolean isAlternating() {
        return alternating;
    }

    /**
     * Tests if the layout is stretched.
     *
     * @return true if the layout is stretched, false if it is not.
     */
    public boolean isStretched() {
        return stretched;
    }

    /**
     * Stretches the layout across the whole page.
     *
     * @param stretched true to stretch the layout, false to remain freestanding.
     */
    public void setStretched(boolean stretched) {
        this.stretched = stretched;
    }

    /**
     * Returns the aspect ratio.
     *
     * @return the aspect ratio
     */
    public double getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Sets the aspect ratio ideal for the layout.
     *
     * @param ratio the aspect ratio
     */
    public void setAspectRatio(double ratio) {
        // Zero or negative ratios are rejected because the ratio is inverted when mirrored and
        // used as a divisor.
        if (ratio <= 0) {
            throw new IllegalArgumentException();
        }
        this.aspectRatio = ratio;
    }

    /**
     * Returns the max width for the stretch layout algorithm.
     *
     * @return the max width
     */
    public double getMaxWidth() {
        return maxWidth;
    }

    /**
     * Sets the max width for the stretch layout algorithm.
     *
     * @param maxWidth the max width
     */
    public void setMaxWidth(double maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Sets the switch for alternation.
     *
     * @param alternating true to turn on alternation, false to turn it off.
     */
    public void setAlternating(boolean alternating) {
        this.alternating = alternating;
    }

    @Override
    public boolean canLayout(LayoutGraph lg) {
        // With no core layouter this layouter accepts any graph.
        return getCoreLayouter() == null
               || getCoreLayouter().canLayout(lg);
    }

    @Override
    public void doLayout(LayoutGraph lg) {
        if (getCoreLayouter() != null) {
            getCoreLayouter().doLayout(lg);
        }
        if (lg == null || lg.getNodeCount() <= 0) {
            return;
        }
        double targetAspectRatio = aspectRatio;
        Orientation mir = null;
        Orientation orig = null;
        // mirrors the layout if flags are set
        if (mirrored) {
            mir = new Orientation((byte) 2);
            orig = new Orientation((byte) 1);
            mir.init(lg);
            orig.init(lg);
            // Mirrored layouts are measured against the inverse ratio, so the ratio must stay
            // non-zero, as setAspectRatio enforces.
            targetAspectRatio = 1 / aspectRatio;
        }

        Rectangle bounds = lg.computeBounds();
        // A zero height gives Infinity, which still passes the test below, or NaN for a zero-size
        // box, which fails it, so only stretched mode goes on.
        double boundsAspectRatio = bounds.width / (double) bounds.height;

        // compares events by their x position
        PositionComparator comparator = new PositionComparator();

        // default layout algo
        if (stretched || targetAspectRatio < boundsAspectRatio) {

            // produces edge event array and initializes edge list with it
            EdgeEvent[][] edgeEvents = new EdgeEvent[lg.getEdgeCount()][];
            // At this point the list holds only NodeEvents, two per node, so first() after sorting
            // is the leftmost node edge.
            EdgeList eventList = buildItems(lg, edgeEvents);
            eventList.sort(comparator);
            List groupBounds = new ArrayList();
            int openGroups = 0;
            double openGroupStart = (((NodeEvent) eventList.first()).spacing);
            BlockEvent openBlock = null;

            // creates normalized block events and places them in the event list
            for (Slot prev, q = eventList.head(); q != null; q = prev) {
                prev = q.getPrev();
                NodeEvent evt = (NodeEvent) q.getValue();
                // Overlapping node x-ranges merge into one group: a BlockEvent opens when the
                // count of open nodes rises from 0 and closes when it falls back to 0, and each
                // closed group adds its [start, end] pair to groupBounds.
                if (evt.begin) {
                    if (openGroups == 0) {
                        openBlock = new BlockEvent(evt.spacing, true);
                        eventList.insertBefore(openBlock, q);
                        openGroupStart = evt.spacing;
                    }
                    openGroups++;
                } else if (--openGroups == 0) {
                    openBlock.extent = evt.spacing;
                    openBlock = null;
                    eventList.insertAfter(new BlockEvent(evt.spacing,
                            false), q);
                    groupBounds.add(
                            new double[]{openGroupStart, evt.spacing});
                }
            }

            // arranges groups in rows if there is more than one
            if (groupBounds.size() > 1) {
                // after analyzing the blocking situation, row nodes are
                // inserted into the event list
                addRowNodes(lg, edgeEvents, eventList);
                eventList.sort(comparator);
                // Indexed by node index (see assignGroups), so the array spans all node slots, not
                // just the live node count.
                LayoutWorkspace[] groups = new LayoutWorkspace[lg.nodeIndexCount()];

                // distributes nodes into rows according to layout mode
                LayoutWorkspace[] rows = stretched
                        ? createGroups(eventList, edgeEvents, groups, maxWidth)
                        : chooseLayout(eventList, edgeEvents, groups, targetAspectRatio);

                // the specific mode informations are put into the graph structure
                assignGroups(lg, groups, edgeEvents);

                // dummy nodes are inserted at the intersection points of edges
                // with row boundaries so that edges can be routed according
                // to exit and entry position relative to rows
                insertDummyNodes(lg, edgeEvents, rows);

                // constructs list of candidate points
                buildSegments(lg, edgeEvents);

                // computes minimum/maximum slope path events and the resulting vertical range
                computeRanges(rows);

                // routes edges in rows and across rows
                routeEdges(lg, edgeEvents, rows, computeGaps(rows));

                // adjusts the layout to given flags.
                offsetRows(rows, lg);

                // compaction is applied
                Compactor compactor = new Compactor();
                compactor.doLayout(lg);
            }
        }

        // if layout was mirrored
        if (mirrored) {
            orig.apply(lg);
            mir.apply(lg);
        }
    }

    /**
     * Chooses and arranges the event list into groups according to row priorities.
     * The method bisects the row width between a minimum and a maximum for at
     * most 20 iterations, until the width interval is smaller than 10, and
     * returns the layout whose aspect ratio came closest to the target.
     *
     * @param eventList       the initial event (node) list
     * @param edgeEvents      the series of edge events
     * @param groups          the array of groups
     * @param targetAspectRatio the target aspect ratio
     *
     * @return the result mode
     */
    private LayoutWorkspace[] chooseLayout(EdgeList eventList, EdgeEvent[][] edgeEvents,
            LayoutWorkspace[] groups, double targetAspectRatio) {

        // iteratively updates row layout until picks one that has lower or higher
        // aspect ratio in relation to the ideal.
        double min = 50;
        LayoutWorkspace[] rows = createGroups(eventList, edgeEvents, groups, min);
        Rectangle2D.Double bounds = computeBounds(rows);
        double minAspectRatio = bounds.width / bounds.height;

        // if too high, accept layout candidate
        if (targetAspectRatio < minAspectRatio) {
            return rows;
        }

        // initial layout with max width
        double max = ((AbstractPlacer) eventList.getTail()).spacing - ((AbstractPlacer) eventList.first()).spacing + 1000;
        rows = createGroups(eventList, edgeEvents, groups, max);
        bounds = computeBounds(rows);
        double maxAspectRatio = bounds.width / bounds.height;
        if (targetAspectRatio > maxAspectRatio) {
            return rows;
        }

        // the best candidate so far is the one of min and max whose aspect
        // ratio is relatively closer to the target
        double bestMax = max;
        double bestAspectRatio = maxAspectRatio;

        // Closeness is relative: with target 2, ratios 1.5 and 3 give errors 0.25 and 0.5, so the
        // width 50 layout wins.
        if (Math.abs((minAspectRatio / targetAspectRatio) - 1) < Math.abs((bestAspectRatio / targetAspectRatio) - 1)) {
            bestMax = min;
            bestAspectRatio = minAspectRatio;
        }
        for (int i = 0; i < 20; ++i) {
            double newMax = max * 0.5 + min * 0.5;
            rows = createGroups(eventList, edgeEvents, groups, newMax);
            bounds = computeBounds(rows);
            double newAspectRatio = bounds.width / bounds.height;
            if (Math.abs((newAspectRatio / targetAspectRatio) - 1) < Math.abs((bestAspectRatio / targetAspectRatio) - 1)) {
                bestMax = newMax;
                bestAspectRatio = newAspectRatio;
            }
            // Wider rows give a higher ratio, so a result above the target narrows the upper bound
            // and one below it raises the lower bound.
            if (newAspectRatio > targetAspectRatio) {
                max = newMax;
            } else {
                min = newMax;
            }
            if (max - min < 10) {
                break;
            }
        }
        // rows now holds the last probe, not the best one, and createGroups writes into groups, so
        // the best width is built again.
        return createGroups(eventList, edgeEvents, groups, bestMax);
    }

    /**
     * Computes the bounds of the given set of rows. The routine adds the space
     * taken by edges routed around the rows and resets the row offsets afterwards.
     * @param rows the initial rows
     * @return the bounds rectangle
     */
    private Rectangle2D.Double computeBounds(LayoutWorkspace[] rows) {
        // computeGaps sets offset and scale on each row as a side effect; they are read here and
        // cleared at the end.
        int[] gaps = computeGaps(rows);
        Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, -1, -1);
        for (int i = 0; i < rows.length; ++i) {
            LayoutWorkspace row = rows[i];
            Rectangle2D.Double rc = (Rectangle2D.Double) row.emptyBounds.clone();
            rc.x += row.offset;
            rc.y += row.scale;
            int gap = gaps[i];
            // A row with crossing lanes grows by gap * edgeSpacing + nodeSpacing, e.g. 3 lanes * 5
            // + 10 = 25. When alternating, odd rows grow to the left, where their lanes are
            // routed, and even rows grow to the right.
            if (gap > 0) {
                if (!alternating) {
                    rc.width += gap * edgeSpacing + nodeSpacing;
                } else if ((i & 1) == 1) {
                    rc.x -= gap * edgeSpacing + nodeSpacing;
                    rc.width += gap * edgeSpacing + nodeSpacing;
                } else {
                    rc.width += gap * edgeSpacing + nodeSpacing;
                }
            }
            // Without alternation the lanes of the row above also reach into this row: on the left
            // for even rows and on the right for odd rows.
            if (i > 0 && !alternating) {
                int oldGap = gaps[i - 1];
                if (oldGap > 0) {
                    if ((i & 1) == 0) {
                        rc.x -= oldGap * edgeSpacing + nodeSpacing;
                        rc.width += oldGap * edgeSpacing + nodeSpacing;
                    } else {
                        rc.width += oldGap * edgeSpacing + nodeSpacing;
                    }
                }
            }
            Geometry.union(bounds, rc, bounds);
        }
        // Rows are returned with no placement, so each caller must run computeGaps again.
        for (int i = 0; i < rows.length; ++i) {
            LayoutWorkspace row = rows[i];
            row.scale = 0;
            row.offset = 0;
        }
        return bounds;
    }

    /**
     * Compares events according to their x position.
     */
    static class PositionComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return Double.compare(
                    ((AbstractPlacer) o1).spacing,
                    ((AbstractPlacer) o2).spacing);
        }
    }

    /**
     * Compares events according to their priority order.
     */
    static class PriorityComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            EdgeEvent e1 = (EdgeEvent) o1;
            EdgeEvent e2 = (EdgeEvent) o2;
            int i = Double.compare(e1.sweepX, e2.sweepX);
            if (i == 0) {
                // Events with equal sweepX are ordered by ascending event index.
                i = EdgeEvent.indexOf(e2) < EdgeEvent.indexOf(e1) ? 1 : -1;
            }
            return i;
        }
    }

    /**
     * Compares two candidates according to their slope score.
     */
    class SlopeComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            EdgeEvent e1 = (EdgeEvent) o1;
            EdgeEvent e2 = (EdgeEvent) o2;
            Arc a1 = EdgeEvent.edgeOf(e1);
            LayoutGraph g1 = (LayoutGraph) a1.getGraph();
            Arc a2 = EdgeEvent.edgeOf(e2);
            LayoutGraph g2 = (LayoutGraph) a2.getGraph();
            // Both routes are measured against the group of the first event.
            LayoutWorkspace mode = e1.group;
            double r1 = computeSlope(g1.getEdgeFullPoints(a1), a1.getSource(), mode, g1);
            double r2 = computeSlope(g2.getEdgeFullPoints(a2), a2.getSource(), mode, g2);
            return Double.compare(r1, r2);
        }

        private double computeSlope(EdgeList route, Node source, LayoutWorkspace group, LayoutGraph lg) {
            double result;
            Distance p1;
            Distance p2;
            // The first segment when the source node lies outside the row, else the last one.
            if (!group.nodeLabels.contains(source)) {
                p1 = (Distance) route.get(0);
                p2 = (Distance) route.get(1);
            } else {
                p1 = (Distance) route.get(route.size() - 1);
                p2 = (Distance) route.get(route.size() - 2);
            }
            // Vertical segments, within 1e-6, score 0. Other slopes are absolute dy/dx capped at
            // maxWidth; points (0,0) and (4,8) give 2.
            if (Math.abs(p1.x - p2.x) < 1e-6) {
                result = 0;
            } else {
                result = Math.min(Math.abs((p1.y - p2.y) / (p1.x - p2.x)),
                        maxWidth);
            }
            return result;
        }
    }

    /**
     * Constructs the initial event list. Events are interpreted as box corner
     * encounters during sweep.
     *
     * @param g          the layout graph
     * @param edgeEvents edge events array
     */
    private EdgeList buildItems(LayoutGraph g, EdgeEvent[][] edgeEvents) {
        EdgeList items = new EdgeList();
        for (NodeIterator nix = g.getNodeIterator(); nix.hasNext(); nix.next()) {
            Node n = nix.getFirst();
            NodeLayout nl = g.getNodeBox(n);
            items.add(new NodeEvent(n, nl.getX(), true));
            items.add(new NodeEvent(n, nl.getX() + nl.getWidth(), false));
        }
        return items;
    }

    /**
     * Adds the edge events into the event list: for each edge one for the
     * source anchor, one for each bend point and one for the target anchor.
     * They are treated just like sweep events.
     *
     * @param g          layout graph
     * @param edgeEvents the edge event array
     * @param eventList  the list of events to be sorted
     */
    private void addRowNodes(LayoutGraph g, EdgeEvent[][] edgeEvents, EdgeList eventList) {
        for (ArcIterator ait = g.getArcIterator(); ait.hasNext(); ait.next()) {
            Arc a = ait.getNode();
            // Slot 0 holds the source anchor (type 0), slots 1..n the n bend points (type 1, index
            // 0..n-1) and slot n+1 the target anchor (type 2, index n).
            EdgeEvent[] arr = new EdgeEvent[g.getEdgePoints(a).size() + 2];
            edgeEvents[a.getIndex()] = arr;
            arr[0] = new EdgeEvent(a, g.computeSourceAnchor(a), 0, (byte) 0);
            eventList.add(arr[0]);
            EdgeList points = g.getEdgePointList(a);
            int i = 0;
            // getPrev() walks towards the tail here, as in every list loop in this class.
            for (Slot q0 = points.head(); q0 != null; q0 = q0.getPrev(), i++) {
                Distance p0 = (Distance) q0.getValue();
                EdgeEvent li = new EdgeEvent(a, p0, i, (byte) 1);
                arr[i + 1] = li;
                eventList.add(li);
            }
            EdgeEvent li = new EdgeEvent(a, g.computeTargetAnchor(a), i, (byte) 2);
            arr[i + 1] = li;
            eventList.add(li);
        }
    }

    /**
     * Connects layout modes with the graph structure
     *
     * @param g          the layout graph
     * @param modes      the modes
     * @param edgeEvents the edge event array
     */
    private void assignGroups(LayoutGraph g, LayoutWorkspace[] modes, EdgeEvent[][] edgeEvents) {
        for (NodeIterator nix = g.getNodeIterator(); nix.hasNext(); nix.next()) {
            Node n = nix.getFirst();
            LayoutWorkspace mode = modes[n.getIndex()];
            // Only the end events of each edge get a group here: the target event from its target
            // node and the source event from its source node.
            for (Arc a = n.getFirstIn(); a != null; a = a.getNextIn()) {
                EdgeEvent[] arr = edgeEvents[a.getIndex()];
                arr[arr.length - 1].group = mode;
            }
            for (Arc a = n.getFirstOut(); a != null; a = a.getNextOut()) {
                edgeEvents[a.getIndex()][0].group = mode;
            }
        }
    }

    /**
     * Offsets layout into rows.
     *
     * @param modes the array of layout modes with offsets
     * @param g     the layout graph
     */
    private void offsetRows(LayoutWorkspace[] modes, LayoutGraph g) {
        // Row 0 stays where the core layouter put it.
        for (int i = 1; i < modes.length; ++i) {
            LayoutWorkspace mode = modes[i];
            // In odd rows, when alternating, each node is turned 180 degrees inside the row
            // bounds. With bounds x 0..100 and a node spanning 20..30, the new x is 70 plus the
            // row offset. Its port offsets are negated to match.
            if (((i & 1) != 0) && alternating) {
                for (Slot q = mode.nodeLabels.head(); q != null; q = q.getPrev()) {
                    Node n = (Node) q.getValue();
                    NodeLayout nl = g.getNodeBox(n);
                    double dx = mode.emptyBounds.x + mode.offset + (mode.emptyBounds.getMaxX() - (nl.getX() + nl.getWidth()));
                    double dy = mode.scale + mode.emptyBounds.y + (mode.emptyBounds.y + mode.emptyBounds.height) - (nl.getY() + nl.getHeight());
                    nl.setLocation(dx, dy);
                    for (Arc a = n.getFirstIn(); a != null; a = a.getNextIn()) {
                        Distance d = g.getEdgeTargetPoint(a);
                        g.setEdgeTargetPoint(a, new Distance(-d.x, -d.y));
                    }
                    for (Arc a = n.getFirstOut(); a != null; a = a.getNextOut()) {
                        Distance d = g.getEdgeSourcePoint(a);
                        g.setEdgeSourcePoint(a, new Distance(-d.x, -d.y));
                    }
                }
            } else {
                double dx = mode.offset;
                double dy = mode.scale;
                for (Slot q = mode.nodeLabels.head(); q != null; q = q.getPrev()) {
                    NodeLayout nl = g.getNodeBox((Node) q.getValue());
                    nl.setLocation(nl.getX() + dx, nl.getY() + dy);
                }
            }
        }
    }

    /**
     * Registers each edge event that starts a segment crossing a row border
     * as candidate of the row at that border, together with the y coordinate
     * where the segment crosses it.
     *
     * @param g          the layout graph
     * @param edgeEvents the edge events
     */
    private void buildSegments(LayoutGraph g, EdgeEvent[][] edgeEvents) {
        for (ArcIterator ait = g.getArcIterator(); ait.hasNext(); ait.next()) {
            EdgeEvent[] events = edgeEvents[ait.getNode().getIndex()];
            EdgeEvent e0 = events[0];
            // Each segment whose ends lie in different rows is registered on the lower-numbered of
            // the two rows, with sweepX as the y where it crosses that row's position.
            for (int i = 1; i < events.length; ++i) {
                EdgeEvent e1 = events[i];
                int diff = e1.group.mode - e0.group.mode;
                if (diff != 0) {
                    Distance d0 = EdgeEvent.pointOf(e0);
                    Distance d1 = EdgeEvent.pointOf(e1);
                    LayoutWorkspace g0 = diff > 0 ? e0.group : e1.group;
                    e1.sweepX = interpolate(d1, d0, g0);
                    g0.candidates.add(e1);
                }
                e0 = e1;
            }
        }
    }

    /**
     * Computes for each event in a row its ordinal and its ranges.
     *
     * @param rows the rows
     */
    private void computeRanges(LayoutWorkspace[] rows) {
        for (int i = 0; i < rows.length; ++i) {
            LayoutWorkspace mode = rows[i];
            mode.candidates.sort(new SlopeComparator());
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;
            int count = -1;
            double lastMaxX = Double.MAX_VALUE;
            // eventCount numbers each run of equal sweepX in slope order, starting at 0, and later
            // selects the routing lane.
            for (Slot q = mode.candidates.head(); q != null; q = q.getPrev()) {
                EdgeEvent li = (EdgeEvent) q.getValue();
                if (lastMaxX != li.sweepX) {
                    lastMaxX = li.sweepX;
                    ++count;
                }
                li.eventCount = count;
                max = Math.max(max, li.sweepX);
                min = Math.min(min, li.sweepX);
            }
            // The y range of the crossings is added as a zero-width box at the border x of this
            // row, of the previous row and of the next row, so neighbours reserve the space.
            if (mode.candidates.size() > 0) {
                if (i > 0) {
                    Geometry.union(mode.emptyBounds,
                            new Rectangle2D.Double(rows[i - 1].position, min, 0, max - min),
                            mode.emptyBounds);
                    Geometry.union(mode.emptyBounds,
                            new Rectangle2D.Double(mode.position, min, 0, max - min),
                            mode.emptyBounds);
                } else {
                    Geometry.union(mode.emptyBounds,
                            new Rectangle2D.Double(mode.position, min, 0, max - min),
                            mode.emptyBounds);
                }
                if (i < rows.length - 1) {
                    Geometry.union(rows[i + 1].emptyBounds,
                            new Rectangle2D.Double(mode.position, min, 0, max - min),
                            rows[i + 1].emptyBounds);
                }
            }
        }
    }

    /**
     * Inserts dummy nodes to represent the hidden part of multi-layered
     * edges. The exit and entry nodes will be entered into the list where
     * they are forming the route.
     *
     * @param g          the layout graph
     * @param edgeEvents events of the graph
     * @param groups     the layout groups
     */
    private void insertDummyNodes(LayoutGraph g, EdgeEvent[][] edgeEvents, LayoutWorkspace[] groups) {
        for (ArcIterator ait = g.getArcIterator(); ait.hasNext(); ait.next()) {
            Arc route = ait.getNode();
            EdgeEvent[] events = edgeEvents[route.getIndex()];
            EdgeEvent first = events[0];
            for (int i = 1; i < events.length; ++i) {
                EdgeEvent newEvent = events[i];
                int diff = newEvent.group.mode - first.group.mode;
                // one dummy event for each row the segment skips
                while (diff > 1 || diff < -1) {
                    List segs = new ArrayList(Arrays.asList(events));
                    LayoutWorkspace nextGroup;
                    Distance pt;
                    if (diff > 0) {
                        // Rows are looked up by mode, so groups[k].mode must equal k, as newGroup
                        // sets it.
                        nextGroup = groups[first.group.mode + 1];
                        Distance q = EdgeEvent.pointOf(first);
                        LayoutWorkspace g0 = first.group;
                        double zd = interpolate(EdgeEvent.pointOf(newEvent), q, g0);
                        pt = new Distance(g0.position, zd);
                    } else {
                        nextGroup = groups[first.group.mode - 1];
                        Distance q = EdgeEvent.pointOf(first);
                        double zd = interpolate(EdgeEvent.pointOf(newEvent), q, nextGroup);
                        pt = new Distance(nextGroup.position, zd);
                    }
                    first = new EdgeEvent(route, pt, i, (byte) 1);
                    first.group = nextGroup;
                    segs.add(i, first);
                    EdgeList points = g.getEdgePointList(route);
                    // The point list has no source anchor, so event i maps to point i - 1.
                    points.add(i - 1, pt);
                    g.setEdgeRoute(route, points);
                    // Later events shift one slot right and keep their index in step with their
                    // array position.
                    for (int k = i + 1; k < segs.size(); ++k) {
                        EdgeEvent.setIndex((EdgeEvent) segs.get(k), k);
                    }
                    events = (EdgeEvent[]) segs.toArray(new EdgeEvent[segs.size()]);
                    edgeEvents[route.getIndex()] = events;
                    // Steps onto the inserted event so the next pass continues from it; afterwards
                    // first becomes newEvent at its shifted slot.
                    i++;
                    diff += diff > 0 ? -1 : 1;
                }
                first = events[i];
            }
        }
    }

    /**
     * Routes edges across rows and within rows. The routes of edges consisting
     * of different segments are joined by the algorithm by addressing the properties
     * of the edge events.
     *
     * @param lg         the layout graph
     * @param edgeEvents the edge events of each edge
     * @param modes      the layout modes
     * @param columns the gap computations
     */
    private void routeEdges(LayoutGraph lg, EdgeEvent[][] edgeEvents, LayoutWorkspace[] modes,
            int[] columns) {
        for (ArcIterator ait = lg.getArcIterator(); ait.hasNext(); ait.next()) {
            Arc a = ait.getNode();
            // Starts at 1 because events[0] is the source anchor and bend point k pairs with
            // events[k + 1].
            int i = 1;
            EdgeList points = lg.getEdgePointList(a);
            EdgeList route2 = new EdgeList();
            EdgeEvent[] events = edgeEvents[a.getIndex()];
            LayoutWorkspace mode = events[0].group;
            Distance last = lg.computeSourceAnchor(a);
            for (Slot q0 = points.head(); q0 != null; q0 = q0.getPrev(), i++) {
                Distance p0 = (Distance) q0.getValue();
                EdgeEvent li = events[i];

                LayoutWorkspace nextMode = li.group;
                addBendPoints(nextMode, mode, modes, last, p0, route2, li.eventCount, columns);
                last = p0;
                mode = nextMode;
                // Odd rows are mirrored here as in offsetRows, so bends follow the turned nodes.
                // The parity comes from mode, which computeGaps sets to the row index.
                if (alternating) {
                    if ((nextMode.mode & 1) != 0) {
                        double dy = nextMode.scale + nextMode.emptyBounds.y + (nextMode.emptyBounds.y + nextMode.emptyBounds.height - p0.y);
                        double dx = nextMode.emptyBounds.x + nextMode.offset + (nextMode.emptyBounds.getMaxX() - p0.x);
                        route2.add(new Distance(dx, dy));
                    } else {
                        route2.add(new Distance(p0.x + nextMode.offset, p0.y + nextMode.scale));
                    }
                } else {
                    route2.add(new Distance(p0.x + nextMode.offset, p0.y + nextMode.scale));
                }
            }
            Distance p0 = lg.computeTargetAnchor(a);
            EdgeEvent li = events[events.length - 1];
            LayoutWorkspace nextMode = li.group;
            // The target anchor is not added to the route; only a row change before it adds detour
            // points.
            if (events[events.length - 1].group != mode) {
                addBendPoints(nextMode, mode, modes, last, p0, route2,
                        li.eventCount, columns);
            }
            lg.setEdgeRoute(a, route2);
        }
    }

    /**
     * Computes the number of occupied edge levels for each row and places
     * each row below its predecessor, leaving room for those levels.
     *
     * @param rows the rows with edge events
     * @return the array giving gap depth for each row
     */
    private int[] computeGaps(LayoutWorkspace[] rows) {
        int[] result = new int[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            // The number of separate lanes needed by the edges that cross below each row.
            result[i] = countFinite(rows[i].candidates);
        }
        for (int i = 1; i < rows.length; ++i) {
            LayoutWorkspace prev = rows[i - 1];
            LayoutWorkspace row = rows[i];
            row.mode = i;
            // Rows with negative width keep their offset and scale.
            if (row.emptyBounds.width < 0) {
                continue;
            }
            double dx = prev.emptyBounds.x + prev.offset - row.emptyBounds.x;
            double dy;
            if (alternating) {
                dy = prev.emptyBounds.getMaxY() + prev.scale - row.emptyBounds.y + nodeSpacing;
            } else if (result[i - 1] > 0) {
                dy = prev.scale + prev.emptyBounds.getMaxY() - row.emptyBounds.y
                        + result[i - 1] * edgeSpacing - edgeSpacing + nodeSpacing * 2.0;
            } else {
                dy = prev.scale + prev.emptyBounds.getMaxY() - row.emptyBounds.y + nodeSpacing;
            }
            row.offset = dx;
            row.scale = dy;
        }
        if (!alternating) {
            for (int i = 1; i < rows.length; ++i) {
                if (result[i - 1] > 0) {
                    rows[i].offset += result[i - 1] * edgeSpacing - edgeSpacing + nodeSpacing;
                }
            }
            return result;
        }
        for (int i = 1; i < rows.length; ++i) {
            // odd rows use their own levels, even rows those of the row above
            int gapRow = (i & 1) == 1 ? i : i - 1;
            if (result[gapRow] > 0) {
                rows[i].offset += result[gapRow] * edgeSpacing - edgeSpacing + nodeSpacing;
            }
        }
        return result;
    }

    /**
     * Adds bend points to an edge route. Edge position within a row is
     * determined by the entry and exit points. Edge bends are optimized so
     * that they do not cause line crossing with other edges by determining
     * priority numbers.
     *
     * @param toGroup      the group set containing exit and entry point
     *                     information
     * @param fromGroup     entry side group and priority information
     * @param groupArray        allowed valid line boundaries
     * @param exitPoint    the exit point
     * @param entryPoint    the entry point
     * @param route2Points the route
     * @param priority            priority of this edge for optimal sweep algorithm
     * @param gaps         gaps array from the row
     */
    private void addBendPoints(LayoutWorkspace toGroup, LayoutWorkspace fromGroup,
            LayoutWorkspace[] groupArray,
            Distance exitPoint, Distance entryPoint, EdgeList route2Points, int priority,
            int[] gaps) {
        int diff = toGroup.mode - fromGroup.mode;
        if (diff == 0) {
            return;
        }
        // The lane position is gap - z, where gap = (lanes - 1) * edgeSpacing. With 3 lanes and
        // spacing 5, priorities 0, 1 and 2 sit at +10, +5 and 0 from the row edge, so they do not
        // overlap.
        double z = priority * edgeSpacing;
        if (diff > 0) {
            // Downward edges add a detour at every row border they cross, from fromGroup to
            // toGroup.
            for (int i = fromGroup.mode; i < toGroup.mode; ++i) {
                LayoutWorkspace g0 = groupArray[i];
                double gap = gaps[i] * edgeSpacing - edgeSpacing;
                double zd = interpolate(exitPoint, entryPoint, g0);
                LayoutWorkspace g1 = groupArray[i + 1];
                Rectangle2D.Double g = g0.emptyBounds;
                if (alternating) {
                    if ((toGroup.mode & 1) == 1) {
                        double r = 0;
                        double rx = g1.emptyBounds.getMaxX() + g1.offset + nodeSpacing;
                        double rx0 = g0.emptyBounds.getMaxX() + g0.offset + nodeSpacing;
                        rx = Math.max(rx, rx0);
                        route2Points.add(new Distance(g0.position + g0.offset, zd + g0.scale));
                        route2Points.add(new Distance(rx + gap - z, zd + g0.scale));
                        r = g1.scale + g1.emptyBounds.y + (g1.emptyBounds.y + g1.emptyBounds.height - zd);
                        route2Points.add(new Distance(rx + gap - z, r));
                        route2Points.add(new Distance(g1.offset + g1.emptyBounds.x + (g1.emptyBounds.getMaxX() - g0.position), r));
                    } else {
                        double r = g.y + g0.scale + (g.y + g.height - zd);
                        route2Points.add(new Distance(g0.emptyBounds.x + g0.offset + (g.getMaxX() - g0.position), r));
                        double lx = g1.emptyBounds.x + g1.offset - nodeSpacing;
                        double lx0 = g0.emptyBounds.x + g0.offset - nodeSpacing;
                        lx = Math.min(lx, lx0);
                        route2Points.add(new Distance(lx - z, r));
                        r = zd + g1.scale;
                        route2Points.add(new Distance(lx - z, r));
                        route2Points.add(new Distance(g0.position + g1.offset, r));
                    }
                } else {
                    route2Points.add(new Distance(g0.position + g0.offset, zd + g0.scale));
                    double rx0 = g.getMaxX() + g0.offset + nodeSpacing;
                    route2Points.add(new Distance(rx0 + gap - z, zd + g0.scale));
                    double r = g0.scale + g.getMaxY() + nodeSpacing + gap - z;
                    route2Points.add(new Distance(rx0 + gap - z, r));
                    route2Points.add(new Distance(g1.emptyBounds.x + g1.offset - nodeSpacing - z, r));
                    route2Points.add(new Distance(g1.emptyBounds.x + g1.offset - nodeSpacing - z, zd + g1.scale));
                    route2Points.add(new Distance(g0.position + g1.offset, zd + g1.scale));
                }
            }
        } else {
            // Upward edges walk the borders in reverse and take the lanes of the row above each
            // border.
            for (int i = fromGroup.mode; i > toGroup.mode; --i) {
                LayoutWorkspace g0 = groupArray[i];
                LayoutWorkspace g1 = groupArray[i - 1];
                double gap = gaps[i - 1] * edgeSpacing - edgeSpacing;
                double zd = interpolate(entryPoint, exitPoint, g1);
                if (alternating) {
                    Rectangle2D.Double g = g1.emptyBounds;
                    if ((toGroup.mode & 1) == 1) {
                        double rx = g1.position;
                        double lx = g1.emptyBounds.x + g1.offset;
                        double lx0 = g0.emptyBounds.x + g0.offset;
                        lx = Math.min(lx, lx0);
                        route2Points.add(new Distance(rx + g0.offset, zd + g0.scale));
                        route2Points.add(new Distance(lx - nodeSpacing - z, zd + g0.scale));
                        double r = g1.scale + g.y + (g.y + g.height - zd);
                        route2Points.add(new Distance(lx - nodeSpacing - z, r));
                        route2Points.add(new Distance(g1.offset + g.x + (g.getMaxX() - g1.position), r));

                    } else {
                        double r = zd + g1.scale;
                        double cx = g0.emptyBounds.getMaxX() + g0.offset;
                        double cx0 = g1.emptyBounds.getMaxX() + g1.offset;
                        cx = Math.max(cx, cx0);
                        double r0 = g0.scale + g0.emptyBounds.y + (g0.emptyBounds.y + g0.emptyBounds.height - zd);
                        route2Points.add(new Distance(g0.offset + g0.position + g0.emptyBounds.getMaxX() - g0.position, r0));
                        route2Points.add(new Distance(cx + nodeSpacing + gap - z, r0));
                        route2Points.add(new Distance(cx + nodeSpacing + gap - z, r));
                        route2Points.add(new Distance(g1.position + g1.offset, r));
                    }
                } else {
                    route2Points.add(new Distance(g1.position + g0.offset, zd + g0.scale));
                    double lx = g0.emptyBounds.x + g0.offset - nodeSpacing;
                    route2Points.add(new Distance(lx - z, zd + g0.scale));
                    double r = g1.scale + g1.emptyBounds.getMaxY() + nodeSpacing + gap - z;
                    route2Points.add(new Distance(lx - z, r));
                    double cx = g1.emptyBounds.getMaxX() + g1.offset + nodeSpacing;
                    route2Points.add(new Distance(cx + gap - z, r));
                    route2Points.add(new Distance(cx + gap - z, zd + g1.scale));
                    route2Points.add(new Distance(g1.position + g1.offset, zd + g1.scale));
                }
            }
        }

    }

    /**
     * Computes the y coordinate of the line through both points at the
     * position of the group. For a vertical line the mean y is returned.
     *
     * @param e1 first point
     * @param e0 second point
     * @param group the group
     * @return the y coordinate
     */
    private double interpolate(Distance e1, Distance e0, LayoutWorkspace group) {
        double result;
        // Equal x would divide by zero, so the mean y is used. Otherwise e0 (0,10), e1 (100,30) at
        // position 50 gives 20.
        if (e1.x == e0.x) {
            result = (e0.y + e1.y) * 0.5;
        } else {
            result = e0.y + ((e1.y - e0.y) * (group.position - e0.x) / (e1.x - e0.x));
        }
        return result;
    }

    /**
     * Creates rows around layout groups. The rows are formed according to the
     * maximum row length which is being supplied through <code>groupWidth</code>
     * argument.
     *
     * @param eventList   the list of sorted events
     * @param edgeEvents   the matrix of edge events
     * @param modeArray        the previous layout mode for edge routes
     * @param groupWidth the group width
     * @return the array of rows
     */
    private LayoutWorkspace[] createGroups(EdgeList eventList, EdgeEvent[][] edgeEvents,
            LayoutWorkspace[] modeArray, double groupWidth) {
        double maxNodesWidth = groupWidth;
        double workX = -Double.MAX_VALUE;
        ArrayList groupList = new ArrayList();
        EdgeList comingList = new EdgeList();
        EdgeList goingList = new EdgeList();
        double maxGroupX = ((AbstractPlacer) eventList.first()).spacing;
        double lastGaps = 0;

        // we start the chain with a left and/or right attractor position
        LayoutWorkspace mode0 = new LayoutWorkspace(Double.MAX_VALUE);
        groupList.add(mode0);
        double newWorkX = maxGroupX;
        for (Slot q = eventList.head(); q != null; q = q.getPrev()) {
            AbstractPlacer evt = (AbstractPlacer) q.getValue();
            // A row may only end at an x beyond every event seen so far, so no node or group is
            // cut.
            if (workX < evt.spacing && evt.spacing > newWorkX) {
                int offset = countFinite(goingList);
                double gaps = offset > 0 ? offset * edgeSpacing - edgeSpacing + nodeSpacing : 0;
                // Lane space is taken from the row width, but never below 100. With width 500 and
                // 3 lanes at spacings 5 and 10, ml is 500 - 20 = 480.
                double ml = Math.max(maxNodesWidth - lastGaps - gaps, 100);
                // Each pass moves maxGroupX forward by at least ml, which is never below 100, so
                // the loop ends even for an event far to the right.
                while (evt.spacing >= maxGroupX + ml) {
                    // The closing row keeps the current going list as pending, and the new row
                    // works on a copy.
                    EdgeList pending = goingList;
                    goingList = new EdgeList(goingList.iterator());
                    workX = Math.max(workX, maxGroupX + ml);
                    lastGaps = gaps;
                    maxGroupX = workX;
                    ml = Math.max(Math.max(maxNodesWidth - lastGaps - gaps, 100), maxGroupX - evt.getSpacing() + 1);
                    mode0.pending = pending;
                    mode0.position = workX;
                    mode0 = newGroup(mode0, groupList, goingList, workX);
                }
                if (evt.spacing > maxGroupX && evt.getSpacing() > maxGroupX + ml) {
                    EdgeList pending = goingList;
                    goingList = new EdgeList(goingList.iterator());
                    double start = evt.spacing;
                    lastGaps = gaps;
                    maxGroupX = start;
                    // A new row starts only when the current row's bounds have non-negative
                    // height.
                    if (mode0.emptyBounds.height >= 0) {
                        ml = Math.max(Math.max(maxNodesWidth - lastGaps - gaps, 100), maxGroupX - evt.getSpacing() + 1);
                        mode0.pending = pending;
                        mode0.position = start;
                        mode0 = newGroup(mode0, groupList, goingList, start);
                    }
                }
            }
            newWorkX = Math.max(newWorkX, evt.getSpacing());
            workX = evt.spacing;
            evt.layoutNodes(comingList, goingList, mode0, edgeEvents, modeArray);
        }
        // The last row ends at the last event's x.
        mode0.position = workX;
        return (LayoutWorkspace[]) groupList.toArray(new LayoutWorkspace[groupList.size()]);
    }

    /**
     * Counts the distinct sweep x positions of the given events. Events at
     * the lowest possible sweep x are each counted on their own.
     *
     * @param goingList the outgoing edge event list
     * @return the nr of valid sweep events
     */
    private static int countFinite(EdgeList goingList) {
        int result = 0;
        // A null list counts as no lanes.
        if (goingList == null) {
            return 0;
        }
        // A copy is sorted so the caller's list keeps its order.
        EdgeList prios = new EdgeList(goingList.iterator());
        prios.sort(new PriorityComparator());

        double minGap = -Double.MAX_VALUE;
        for (Slot q = prios.head(); q != null; q = q.getPrev()) {
            EdgeEvent arcInfo = (EdgeEvent) q.getValue();
            // Each event at -Double.MAX_VALUE counts on its own; other events count once per
            // distinct value, so sweepX 3, 3, 7 gives 2.
            if (arcInfo.sweepX == -Double.MAX_VALUE) {
                ++result;
            } else if (arcInfo.sweepX > minGap) {
                minGap = arcInfo.sweepX;
                ++result;
            }
        }
        return result;
    }

    /**
     * Creates a new layout group and registers it in <code>modes</code>. The
     * events of <code>goingList</code> get the y coordinates where their
     * segments cross the <code>position</code> of the outgoing group
     * <code>mode0</code>; their range is added to the bounds of
     * <code>mode0</code> and starts the bounds of the new group.
     *
     * @param mode0    the previous, outgoing group.
     * @param modes     the list of modes to register the new group.
     * @param goingList the event list to be constructed
     * @param position  the next event or node position
     */
    private LayoutWorkspace newGroup(LayoutWorkspace mode0, ArrayList modes, EdgeList goingList,
            double position) {
        LayoutWorkspace mode1 = new LayoutWorkspace(Double.MAX_VALUE);
        // Set before adding, so mode always equals the row's index in modes.
        mode1.mode = modes.size();
        modes.add(mode1);
        if (goingList.size() > 0) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (Slot q = goingList.head(); q != null; q = q.getPrev()) {
                EdgeEvent li = (EdgeEvent) q.getValue();

                Arc a = EdgeEvent.edgeOf(li);
                LayoutGraph lg1 = (LayoutGraph) a.getGraph();
                EdgeList full = lg1.getEdgeFullPoints(a);
                Distance soll = EdgeEvent.pointOf(li);
                Distance p;
                if (EdgeEvent.typeOf(li) == 0) {
                    p = (Distance) full.get(1);
                } else {
                    p = (Distance) full.get(EdgeEvent.indexOf(li) + 1);
                    // An event queued at its segment's later end takes the earlier end.
                    if (p.equals(soll)) {
                        p = (Distance) full.get(EdgeEvent.indexOf(li));
                    }
                }
                // Gives the y at which each edge still running crosses the end of the outgoing
                // row.
                double z = interpolate(soll, p, mode0);
                li.sweepX = z;
                min = Math.min(min, z);
                max = Math.max(max, z);
            }
            Rectangle2D.Double g = mode0.emptyBounds;
            // Boxes of width 1 at the border mark the crossing range in the outgoing row and start
            // the new row's bounds.
            Geometry.union(g, new Rectangle2D.Double(mode0.position, min, 1, max - min), g);
            mode1.emptyBounds.setFrame(position, min, 1, max - min);
        }
        return mode1;
    }

}
