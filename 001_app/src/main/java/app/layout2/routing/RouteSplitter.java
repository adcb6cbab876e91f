package app.layout2.routing;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.Router;

/**
 * Helper class for splitting edges at group borders and redirecting their end points.
 */
class RouteSplitter {
    /**
     * Distance in coordinate units within which a point counts as lying on a box border in
     * classifySide.
     */
    private final static double TOLERANCE = 0.1;

    // Grouping hierarchy of the graph
    private GroupingTree grouping;

    private final LayoutGraph graph;

    private NodeMap sourcePoints;

    private NodeMap targetPoints;

    // Maps nodes to their rerouting flag
    private IntMap flags;

    // Edges that were split and must be restored after the layout
    private NodeList pendingEdges;

    // Maps original edges to list of replacements
    private CapacityMap replacements;

    // Maps replacements to originals
    private CapacityMap originals;

    // Maps replacements to formerly last element of modified source edge.
    private CapacityMap splitSources;

    // Saves attribute with source map.
    private Attributes savedSources;

    // Saves attribute with target map.
    private Attributes savedTargets;

    // Saves attribute with source label
    private Attributes savedGroup;

    // Saves attribute with target label
    private Attributes savedLabel;

    // Saves attribute with edge route
    private Attributes savedEdgeRoute;

    // Whether the label and route attributes have been replaced in the graph.
    private boolean hooksInstalled;

    /**
     * The saved attributes stay null until splitEdges redirects them; restoreGraph relies on that
     * to choose between restoring and removing.
     */
    RouteSplitter(LayoutGraph graph, GroupingTree grouping) {
        this.graph = graph;
        this.grouping = grouping;
        this.sourcePoints = IntMaps.newIndexedMap();
        this.targetPoints = IntMaps.newIndexedMap();
        this.flags = IntMaps.newMap();
        this.replacements = IntMaps.newMapView();
        this.originals = IntMaps.newMapView();
        this.splitSources = IntMaps.newMapView();
        this.pendingEdges = new NodeList();
        this.hooksInstalled = false;
    }

    /**
     * Stores for each node whether it is a group node whose edges must be rerouted
     * because of port information.
     */
    void computeFlags() {
        // Only group nodes can be flagged; every node gets an explicit entry, false when not
        // flagged.
        NodeIterator iter = this.graph.nodeIterator();

        do {
            if (!iter.hasCurrent()) {
                break;
            }

            Node curr = iter.getFirst();
            boolean state = this.grouping.isGroupNode(curr) && needsRerouting(curr);
            this.flags.setBool(curr, state);
            iter.next();
        } while (!GroupingTree.LOOP_FLAG);
    }

    /**
     * Returns true if an edge of the given node has port information and the grouping
     * finds its other end relative to the given node. If both port attributes exist,
     * only all edges of the node are checked; otherwise only the edges at the end
     * that has port information.
     */
    private boolean needsRerouting(Node node) {
        Graph graph = node.getGraph();
        Attributes source = graph.getAttribute(Keys.SOURCE_KEY);
        Attributes target = graph.getAttribute(Keys.TARGET_KEY);
        boolean found = false;

        // Checks all edges if both port attributes exist
        if ((source != null) && (target != null)) {
            ArcIterator iter = node.newLinkedCursor();

            do {
                if (!iter.hasCurrent()) {
                    return found;
                }

                Arc curr = iter.getNode();
                Object inPort = source.get(curr);
                Object outPort = target.get(curr);

                // Checks the opposite node of edges with a port at either end
                if ((inPort != null) || (outPort != null)) {
                    Node opposite = curr.opposite(node);

                    // Found stays true once set, but the loop still runs to the end of the edges.
                    if (grouping.findGroup(opposite, node) != null) {
                        found = true;
                    }
                }

                iter.next();
            } while (!GroupingTree.LOOP_FLAG);
        }

        if (source != null) {
            ArcIterator iter = node.newReverseCursor();

            do {
                if (!iter.hasCurrent()) {
                    return found;
                }

                Arc curr = iter.getNode();

                if (source.get(curr) != null) {
                    Node oldSource = curr.getTarget();

                    if (grouping.findGroup(oldSource, node) != null) {
                        found = true;
                    }
                }

                iter.next();
            } while (!GroupingTree.LOOP_FLAG);
        }

        if (target != null) {
            ArcIterator iter = node.newEdgeCursor();

            do {
                if (!iter.hasCurrent()) {
                    return found;
                }

                Arc curr = iter.getNode();

                if (target.get(curr) != null) {
                    Node oldTarget = curr.getSource();

                    if (grouping.findGroup(oldTarget, node) != null) {
                        found = true;
                    }
                }

                iter.next();
            } while (!GroupingTree.LOOP_FLAG);
        }

        return found;
    }

    /**
     * Returns true if flags state is on.
     */
    boolean isFlagged(Node curr) {
        // Null is accepted and never flagged.
        return (curr != null) && this.flags.getBool(curr);
    }

    /**
     * Returns true if the given edge has port information at either end.
     */
    boolean isRouted(Arc arc) {
        return isSourceMarked(arc) || isTargetMarked(arc);
    }

    /**
     * Returns true if the source of the given edge is a port.
     */
    boolean isSourceMarked(Arc arc) {
        // The attribute is read at call time, so after splitEdges this sees the redirecting
        // wrapper with its fallback.
        Attributes source = graph.getAttribute(Keys.SOURCE_KEY);

        return (source != null) && (source.get(arc) != null);
    }

    /**
     * Returns true if the target of the given edge is a port.
     */
    boolean isTargetMarked(Arc arc) {
        Attributes target = graph.getAttribute(Keys.TARGET_KEY);

        return (target != null) && (target.get(arc) != null);
    }

    /**
     * Gets the point stored for the given key and node, preferring target points.
     */
    private Distance getSourcePoint(Object key, Node node) {
        // Looks in the target map first and falls back to the source map; findPoint uses the
        // opposite order. A null key has no point.
        if (key != null) {
            Distance ret = (Distance) this.targetPoints.get(new EdgePointKey(key, node));

            if (ret == null) {
                ret = (Distance) this.sourcePoints.get(new EdgePointKey(key, node));
            }

            return ret;
        } else {
            return null;
        }
    }

    /**
     * Sets source point for the given key and node.
     */
    private void putSourcePoint(Object key, Node node, Distance p) {
        // A fresh EdgePointKey per call works because lookups rely on equals and hashCode, not
        // identity.
        this.sourcePoints.set(new EdgePointKey(key, node), p);
    }

    /**
     * Finds the point stored for the given key and node, preferring source points.
     */
    private Distance findPoint(Object key, Node node) {
        if (key != null) {
            Distance ret = (Distance) this.sourcePoints.get(new EdgePointKey(key, node));

            if (ret == null) {
                ret = (Distance) this.targetPoints.get(new EdgePointKey(key, node));
            }

            return ret;
        } else {
            return null;
        }
    }

    /**
     * Sets target point for the given key and node.
     */
    private void putPoint(Object key, Node node, Distance p) {
        this.targetPoints.set(new EdgePointKey(key, node), p);
    }

    /**
     * For a flagged node, adds a slot for every edge end with a stored port point and
     * returns the number of edges without one; otherwise returns the node's degree.
     */
    int routeEdges(Node curr, EdgeList list, CapacityMap inMap, CapacityMap outMap) {
        Attributes source = this.graph.getAttribute(Keys.SOURCE_KEY);
        Attributes target = this.graph.getAttribute(Keys.TARGET_KEY);
        int num = 0;

        // Unflagged nodes report their full degree, meaning no edge got a slot.
        if (isFlagged(curr)) {
            ArcIterator edges = curr.newLinkedCursor();

            do {
                if (!edges.hasCurrent()) {
                    break;
                }

                Arc edge = edges.getNode();
                Node incoming = edge.getSource();
                Node outgoing = edge.getTarget();

                // Edge starts at the node: uses the stored source point
                if ((incoming == curr) && (source != null)) {
                    final Distance incomingPoint = getSourcePoint(source.get(edge), curr);

                    if (incomingPoint != null) {
                        int side = classifySide(incoming, incomingPoint);
                        Router slot = Router.of(incomingPoint.getX(), incomingPoint.getY(), side);
                        // Each edge end gets its own one-slot list, and the same slot is also
                        // added to the shared list.
                        final EdgeList slots = new EdgeList();
                        slots.add(slot);
                        inMap.set(edge, slots);
                        list.add(slot);
                    } else {
                        num++;
                    }
                } else if ((outgoing == curr) && (target != null)) {
                    // Edge ends at the node: uses the stored target point
                    final Distance outgoingPoint = findPoint(target.get(edge), curr);

                    if (outgoingPoint != null) {
                        int side = classifySide(outgoing, outgoingPoint);
                        Router slot = Router.of(outgoingPoint.getX(), outgoingPoint.getY(), side);
                        final EdgeList slots = new EdgeList();
                        slots.add(slot);
                        outMap.set(edge, slots);
                        list.add(slot);
                    } else {
                        num++;
                    }
                } else {
                    // Edges whose port attribute for this end is missing also count as without a
                    // slot.
                    num++;
                }

                edges.next();
            } while (!GroupingTree.LOOP_FLAG);
        } else {
            num = curr.getDegree();
        }

        return num;
    }

    /**
     * Returns the side of the given node the point is on: 1 and 2 for the borders at
     * -y and +y, 8 and 4 for the borders at -x and +x, 255 for none or a corner.
     */
    private int classifySide(Node node, Distance p) {
        // Points are compared with plus or minus half the box size, so they are taken relative to
        // the node centre. Example: a box 40 by 20 gives dx 20 and dy 10; point (5, -10) returns
        // 1, while point (20, -10) is a corner and returns 255.
        NodeLayout box = this.graph.nodeBoxOf(node);
        double dx = 0.5 * box.getWidth();
        double dy = 0.5 * box.getHeight();
        double x = p.getX();
        double y = p.getY();

        // Each side test excludes points within TOLERANCE of the two adjacent corners.
        if ((Math.abs(y + dy) < TOLERANCE) && (Math.abs(x - dx) > TOLERANCE) &&
                (Math.abs(x + dx) > TOLERANCE)) {
            return 1;
        } else if ((Math.abs(y - dy) < TOLERANCE) && (Math.abs(x - dx) > TOLERANCE) &&
                (Math.abs(x + dx) > TOLERANCE)) {
            return 2;
        } else if ((Math.abs(x + dx) < TOLERANCE) && (Math.abs(y - dy) > TOLERANCE) &&
                (Math.abs(y + dy) > TOLERANCE)) {
            return 8;
        } else if ((Math.abs(x - dx) < TOLERANCE) && (Math.abs(y - dy) > TOLERANCE) &&
                (Math.abs(y + dy) > TOLERANCE)) {
            return 4;
        } else {
            return 255;
        }
    }

    /**
     * Stores the terminal points for all edges in the source and target maps.
     */
    void applyPoints() {
        final Attributes source = this.graph.getAttribute(Keys.SOURCE_KEY);
        final Attributes target = this.graph.getAttribute(Keys.TARGET_KEY);

        if ((source != null) || (target != null)) {
            ArcIterator iter = this.graph.arcIterator();

            // Points are keyed by port value and the edge's end node, so edges sharing a port at
            // the same node overwrite each other's point.
            do {
                if (!iter.hasCurrent()) {
                    break;
                }

                Arc curr = iter.getNode();
                Object srcPort = (source != null) ? source.get(curr) : null;

                if (srcPort != null) {
                    putSourcePoint(srcPort, curr.getSource(),
                        this.graph.getEdgeSourcePoint(curr));
                }

                Object trgPort = (target != null) ? target.get(curr) : null;

                if (trgPort != null) {
                    putPoint(trgPort, curr.getTarget(), this.graph.getEdgeTargetPoint(curr));
                }

                iter.next();
            } while (!GroupingTree.LOOP_FLAG);
        }
    }

    /**
     * Splits edges with port information whose ends lie in different groups and
     * returns whether any edge was split.
     */
    boolean splitEdges() {
        Attributes inPorts = this.graph.getAttribute(Keys.SOURCE_KEY);
        Attributes outPorts = this.graph.getAttribute(Keys.TARGET_KEY);

        // Checks if any ports exist
        if ((inPorts == null) && (outPorts == null)) {
            return false;
        }

        // installHooks sets hooksInstalled, so label and route attributes are restored only when
        // this point was reached.
        installHooks();

        // Replaces port references
        CapacityMap src = redirectSources();
        CapacityMap trg = redirectTargets();
        // Re-read so both names refer to the wrappers, which are non-null even if one attribute
        // was missing before; the split loop below calls outPorts.get unguarded.
        inPorts = this.graph.getAttribute(Keys.SOURCE_KEY);
        outPorts = this.graph.getAttribute(Keys.TARGET_KEY);

        // Collects all edges that need to be split first, since splitting creates
        // new edges.
        boolean isValid = false;
        ArcIterator iter = this.graph.arcIterator();

        do {
            if (!iter.hasCurrent()) {
                break;
            }

            Arc edge = iter.getNode();
            isValid = needsSplit(edge, inPorts, outPorts);

            if (isValid) {
                this.pendingEdges.add(edge);
            }

            iter.next();
        } while (!GroupingTree.LOOP_FLAG);

        iter = this.pendingEdges.listCursor();

        do {
            if (!iter.hasCurrent()) {
                break;
            }

            Arc edge = iter.getNode();
            // The target port of the original edge moves to the last segment.
            splitEdge(edge, src, trg, outPorts.get(edge));
            iter.next();
        } while (!GroupingTree.LOOP_FLAG);

        return !this.pendingEdges.isEmpty();
    }

    /**
     * Splits only edges with a port at either end whose ends have different representatives, and
     * skips an edge from a node to its own representative in either direction.
     */
    private boolean needsSplit(Arc edge, Attributes inPorts, Attributes outPorts) {
        Node src = edge.getSource();
        Node trg = edge.getTarget();
        Node group1 = this.grouping.getRepresentative(src);
        Node group2 = this.grouping.getRepresentative(trg);

        return ((inPorts.get(edge) != null) || (outPorts.get(edge) != null)) &&
        (group1 != group2) && (group1 != trg) && (group2 != src);
    }

    /**
     * Splits the given edge at group borders.
     */
    private void splitEdge(Arc arc, CapacityMap src, CapacityMap trg, Object key) {
        Node source = arc.getSource();
        Node target = arc.getTarget();
        Node group = this.grouping.commonGroup(source, target);
        Node curr = this.grouping.getRepresentative(target);
        // Captured before the edge is reconnected, since afterwards its target is a group node.
        Distance trgPoint = this.graph.getEdgeTargetPoint(arc);

        NodeList slots = new NodeList();
        EdgeList upNodes = new EdgeList();
        EdgeList downNodes = new EdgeList();

        // Collects the group nodes above the target up to the common group.
        do {
            // When the climb from the target reaches the common group, the climb from the source
            // starts.
            if (curr == group) {
                curr = this.grouping.getRepresentative(source);

                break;
            }

            downNodes.addFirst(curr);
            curr = this.grouping.getRepresentative(curr);
        } while (!GroupingTree.LOOP_FLAG);

        // Collects the group nodes above the source up to the common group.
        do {
            if (curr == group) {
                break;
            }

            upNodes.addLast(curr);
            curr = this.grouping.getRepresentative(curr);
        } while (!GroupingTree.LOOP_FLAG);

        upNodes.addAll(downNodes);

        // Creates a chain of segment edges through the collected group nodes; the
        // original edge is reconnected to end at the first of them.
        if (upNodes.size() > 0) {
            Node last = source;
            app.graph.Slot prev = upNodes.firstSlot();

            do {
                if (prev == null) {
                    break;
                }

                curr = (Node) prev.getValue();

                // The first collected node reuses the original edge by reconnecting it; later
                // nodes get new segment edges from the previous one.
                if (last != source) {
                    Arc edge = this.graph.createEdge(last, curr);
                    slots.add(edge);
                    // Intermediate segments carry the original edge as their source and target
                    // port value, so the wrappers see a port on them.
                    src.set(edge, arc);
                    trg.set(edge, arc);

                    if (GroupingTree.LOOP_FLAG) {
                        this.graph.changeEdge(arc, source, curr);
                        trg.set(arc, arc);
                    }
                } else {
                    this.graph.changeEdge(arc, source, curr);
                    trg.set(arc, arc);
                }

                last = curr;
                prev = prev.getPrev();
            } while (!GroupingTree.LOOP_FLAG);

            // Connects the chain to the target and moves the original target point and
            // port to the last segment.
            if (last != target) {
                Arc edge = this.graph.createEdge(last, target);
                slots.add(edge);
                src.set(edge, arc);
                trg.set(edge, key);
                this.graph.setEdgeTargetPoint(edge, trgPoint);
            } else {
                Arc edge = slots.lastElement();
                trg.set(edge, key);
                this.graph.setEdgeTargetPoint(edge, trgPoint);
            }

            // Maps every segment to the original edge and to the last segment.
            Arc last2 = slots.lastElement();

            for (ArcIterator iter = slots.listCursor(); iter.hasCurrent(); iter.next()) {
                Arc edge = iter.getNode();
                this.originals.set(edge, arc);
                this.splitSources.set(edge, last2);
            }

            this.originals.set(arc, arc);
            this.splitSources.set(arc, last2);

            // Stores the list of new edges to be removed after the layout is
            // finished, and anchor points restored with the restoreBends method.
            this.replacements.set(arc, slots);
        }
    }

    /**
     * The wrapper consults the returned map first and then the saved attribute, which may be null
     * when the graph had no source ports.
     */
    private CapacityMap redirectSources() {
        final CapacityMap ret = IntMaps.newMapView();
        this.savedSources = this.graph.getAttribute(Keys.SOURCE_KEY);
        this.graph.setAttribute(Keys.SOURCE_KEY, new SourceNodeMap(this, ret));

        return ret;
    }

    /**
     * Same as redirectSources for the target attribute; savedTargets may be null.
     */
    private CapacityMap redirectTargets() {
        final CapacityMap ret = IntMaps.newMapView();
        this.savedTargets = this.graph.getAttribute(Keys.TARGET_KEY);
        this.graph.setAttribute(Keys.TARGET_KEY, new TargetNodeMap(this, ret));

        return ret;
    }

    /**
     * Only attributes present on the graph are wrapped; absent ones are removed again by
     * restoreGraph, which leaves the key unset as before.
     */
    private void installHooks() {
        this.hooksInstalled = true;

        this.savedGroup = this.graph.getAttribute(Router.ROUTE_KEY);

        if (this.savedGroup != null) {
            this.graph.setAttribute(Router.ROUTE_KEY, new SourceLabelMapping(this));
        }

        this.savedLabel = this.graph.getAttribute(Router.ROUTE_GROUP_KEY);

        if (this.savedLabel != null) {
            this.graph.setAttribute(Router.ROUTE_GROUP_KEY, new TargetLabelMapping(this));
        }

        // Edge routes of segments are looked up at their original edge.
        this.savedEdgeRoute = this.graph.getAttribute(LayoutKeys.EDGE_ROUTE_KEY);

        if (this.savedEdgeRoute != null) {
            this.graph.setAttribute(LayoutKeys.EDGE_ROUTE_KEY, new EdgeRouteMap(this));
        }
    }

    /**
     * Must run before restoreGraph, which clears pendingEdges and replacements.
     */
    void restoreBends() {
        ArcIterator edges = this.pendingEdges.listCursor();

        // Merges the bends of all segments into the original edge, removes the
        // segments and reconnects the original edge to its last target.
        do {
            if (!edges.hasCurrent()) {
                break;
            }

            Arc arc = edges.getNode();
            NodeList tmp = (NodeList) this.replacements.get(arc);
            // Segment points are appended in list order, so the list must follow the path from
            // source to target.
            Polyline pts = this.graph.edgePointsOf(arc);
            Distance last = null;
            Node node = null;
            ArcIterator cursor = tmp.listCursor();

            do {
                if (!cursor.hasCurrent()) {
                    break;
                }

                Arc other = cursor.getNode();
                Polyline tmp2 = this.graph.edgePointsOf(other);

                for (int i = 0; i < tmp2.size(); i++) {
                    Distance p = tmp2.getPoint(i);
                    pts.addPoint(p.getX(), p.getY());

                    if (GroupingTree.LOOP_FLAG) {
                        break;
                    }
                }

                last = tmp2.getEnd();
                node = other.getTarget();

                // Only segments are removed; the original edge stays.
                if (arc != other) {
                    this.graph.removeEdge(other);
                }

                cursor.next();
            } while (!GroupingTree.LOOP_FLAG);

            // Reconnects the original to the target of the last segment and ends its points at
            // that segment's last point.
            this.graph.changeEdge(arc, arc.getSource(), node);
            pts.setEnd(last);
            edges.next();
        } while (!GroupingTree.LOOP_FLAG);
    }

    /**
     * After this call the point, flag and split maps are null, so the other methods must not be
     * called again.
     */
    void restoreGraph() {
        this.sourcePoints = null;
        this.targetPoints = null;
        this.flags = null;
        this.pendingEdges = null;
        this.replacements = null;
        this.originals = null;
        this.splitSources = null;

        // With no saved attribute the key is removed, so the redirecting wrapper never outlives
        // the run.
        if (this.savedSources != null) {
            this.graph.setAttribute(Keys.SOURCE_KEY, this.savedSources);
        } else {
            this.graph.removeAttribute(Keys.SOURCE_KEY);
        }

        this.savedSources = null;

        if (this.savedTargets != null) {
            this.graph.setAttribute(Keys.TARGET_KEY, this.savedTargets);
        } else {
            this.graph.removeAttribute(Keys.TARGET_KEY);
        }

        this.savedTargets = null;

        if (this.hooksInstalled) {
            if (this.savedGroup != null) {
                this.graph.setAttribute(Router.ROUTE_KEY, this.savedGroup);
            } else {
                this.graph.removeAttribute(Router.ROUTE_KEY);
            }

            this.savedGroup = null;

            if (this.savedLabel != null) {
                this.graph.setAttribute(Router.ROUTE_GROUP_KEY, this.savedLabel);
            } else {
                this.graph.removeAttribute(Router.ROUTE_GROUP_KEY);
            }

            this.savedLabel = null;

            if (this.savedEdgeRoute != null) {
                this.graph.setAttribute(LayoutKeys.EDGE_ROUTE_KEY, this.savedEdgeRoute);
            } else {
                this.graph.removeAttribute(LayoutKeys.EDGE_ROUTE_KEY);
            }

            this.savedEdgeRoute = null;
            this.hooksInstalled = false;
        }
    }

    /**
     * Later flag, split and side computations use the new grouping; stored flags are not
     * recomputed.
     */
    void setGrouping(GroupingTree grouping) {
        this.grouping = grouping;
    }

    /**
     * Static accessors for the wrapper filters in this package; they return the live fields, null
     * before redirection and after restoreGraph.
     */
    static Attributes getSavedSources(RouteSplitter splitter) {
        return splitter.savedSources;
    }

    static CapacityMap getSplitSources(RouteSplitter splitter) {
        return splitter.splitSources;
    }

    static CapacityMap getOriginalEdges(RouteSplitter splitter) {
        return splitter.originals;
    }

    static Attributes getSavedTargets(RouteSplitter splitter) {
        return splitter.savedTargets;
    }

    static Attributes getSavedGroup(RouteSplitter splitter) {
        return splitter.savedGroup;
    }

    static Attributes getSavedLabel(RouteSplitter splitter) {
        return splitter.savedLabel;
    }

    static Attributes getSavedEdgeRoute(RouteSplitter splitter) {
        return splitter.savedEdgeRoute;
    }
}
