package app.sweep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout3.EdgeSegment;
import app.layout3.FaceCursor;
import app.layout3.OrthogonalEmbedding;

/**
 * The orthogonal representation the orthogonal layouter's steps share: the planar embedding of
 * (a working copy of) the graph laid out, and for every arc its shape, the letters of the
 * directions of its segments from its source on ("NE": north, then east after a bend), the twin
 * of an arc having the reversed shape. Nodes of the working graph stand for the nodes of the
 * layout graph; a node with more than four edges is expanded into a box, a cycle of port nodes,
 * one per edge, whose inner face is kept rectangular; crossings are the embedding's dummy nodes.
 */
public class LayoutContext {
    /**
     * Switches on the consistency checks of the steps.
     */
    public static boolean CHECKS = false;

    /**
     * Set when a step is to stop early.
     */
    public static boolean enabled = false;

    private final LayoutGraph layout;
    private final OrthogonalEmbedding embedding;
    private final Map originals = new HashMap();
    private final Map edges = new HashMap();
    private final Map labels = new HashMap();
    private final Map ports = new HashMap();
    private final Map boxes = new HashMap();
    private final Map handled = new HashMap();
    private final java.util.Set corners = new java.util.HashSet();
    private final java.util.Set chainNodes = new java.util.HashSet();
    private final java.util.Set chainArcs = new java.util.HashSet();
    private Object compaction;
    private Object phase;
    private double originX, originY;
    private app.geom.Rect bounds;

    public LayoutContext(LayoutGraph layout, OrthogonalEmbedding embedding) {
        this.layout = layout;
        this.embedding = embedding;
    }

    /**
     * The graph laid out.
     */
    public LayoutGraph getLayout() {
        return layout;
    }

    /**
     * The planarized working graph.
     */
    public Graph getGraph() {
        return embedding.getGraph();
    }

    public OrthogonalEmbedding getLayoutGraph() {
        return embedding;
    }

    public OrthogonalEmbedding getEmbedding() {
        return embedding;
    }

    // the layout graph's nodes and edges

    /**
     * Ties a node of the working graph to the node of the layout graph it stands for.
     */
    public void setOriginal(Node node, Node original) {
        originals.put(node, original);
    }

    /**
     * The node of the layout graph the node stands for (the node of its box for a port), or null
     * for a crossing or other dummy.
     */
    public Node getOriginal(Node node) {
        Node box = (Node) ports.get(node);
        return (Node) originals.get(box != null ? box : node);
    }

    /**
     * Ties an arc of the working graph, as it was before planarization, to the layout graph's
     * edge.
     */
    public void setOriginalEdge(Arc arc, Arc edge) {
        edges.put(arc, edge);
    }

    /**
     * The edge of the layout graph an arc is (a piece of), or null.
     */
    public Arc getOriginalEdge(Arc arc) {
        return (Arc) edges.get(embedding.getOrigin(arc));
    }

    /**
     * The arcs that make up the edge of the layout graph, in order from its source, each running
     * in the edge's direction.
     */
    public NodeList getChain(Arc edge) {
        Map bySource = new HashMap();
        List pieces = new ArrayList();
        for (ArcIterator c = getGraph().arcs(); c.hasCurrent(); c.next()) {
            Arc a = c.getNode();
            if (!embedding.isDummy(a) && getOriginalEdge(a) == edge) {
                pieces.add(a);
                bySource.put(a.getSource(), a);
            }
        }
        NodeList chain = new NodeList();
        Arc current = null;
        for (int i = 0; i < pieces.size() && current == null; i++) {
            Arc a = (Arc) pieces.get(i);
            if (getOriginal(a.getSource()) == edge.getSource() && !isCrossingOrBend(a.getSource()))
                current = a;
        }
        while (current != null && chain.size() < pieces.size()) {
            chain.add(current);
            current = (Arc) bySource.get(current.getTarget());
        }
        return chain;
    }

    private boolean isCrossingOrBend(Node node) {
        return embedding.isCrossing(node);
    }

    // shapes

    public Arc getTwin(Arc arc) {
        return embedding.getLinkedEdge(arc);
    }

    /**
     * The shape of the arc, or the empty string before orthogonalization.
     */
    public String getLabel(Arc arc) {
        String label = (String) labels.get(arc);
        return label != null ? label : "";
    }

    public String labelOf(Arc arc) {
        return getLabel(arc);
    }

    /**
     * Sets the shape of the arc and the reversed shape of its twin.
     */
    public void setEdgeLabel(Arc arc, String label) {
        labels.put(arc, label);
        Arc twin = getTwin(arc);
        if (twin != null)
            labels.put(twin, reverse(label));
    }

    public void setLabel(Arc arc, String label) {
        setEdgeLabel(arc, label);
    }

    /**
     * The shape read backwards: the segments in reverse order, each direction opposite.
     */
    public static String reverse(String label) {
        StringBuilder reversed = new StringBuilder(label.length());
        for (int i = label.length() - 1; i >= 0; i--)
            reversed.append(PortSide.of(label.charAt(i)).getOpposite().getLetter());
        return reversed.toString();
    }

    /**
     * The side of its source the arc leaves by, the direction of its first segment.
     */
    public PortSide getSide(Arc arc) {
        String label = getLabel(arc);
        return label.isEmpty() ? null : PortSide.of(label.charAt(0));
    }

    public PortSide sideOf(Arc arc) {
        return getSide(arc);
    }

    /**
     * The kind of the corner the arc ends in, in its face: 1 convex (the face turns right), 2
     * straight on, 3 reflex (left), 4 turning back; taken from the arc's last segment and the
     * first of the next arc in the face.
     */
    public int portKind(Arc arc) {
        String label = getLabel(arc);
        PortSide next = getSide(embedding.nextInFace(arc));
        if (label.isEmpty() || next == null)
            return 2;
        int turn = PortSide.of(label.charAt(label.length() - 1)).turnTo(next);
        return turn == 1 ? 1 : turn == 0 ? 2 : turn == 3 ? 3 : 4;
    }

    /**
     * The faces of the embedding.
     */
    public FaceCursor getFaces() {
        return embedding.faceIterator();
    }

    public PortSide getPortSide(Arc arc) {
        return getSide(arc);
    }

    /**
     * Gives the arc a straight shape running to the side (its twin the opposite one).
     */
    public void setSide(Arc arc, PortSide side) {
        setEdgeLabel(arc, String.valueOf(side.getLetter()));
    }

    /**
     * Orders the out arcs of the node clockwise by the side they leave it by, starting at the
     * top; arcs without a shape go last. With at most one arc per side this is the rotation an
     * orthogonal drawing of the shapes has.
     */
    public void sortBySides(Node node) {
        node.sortOut(new java.util.Comparator() {
            public int compare(Object a, Object b) {
                PortSide s = getSide((Arc) a), t = getSide((Arc) b);
                return Integer.compare(s == null ? 4 : s.getIndex(), t == null ? 4 : t.getIndex());
            }
        });
    }

    /**
     * Marks the node as one of a substructure (a cycle) laid out on its own.
     */
    public void markNode(Node node) {
        chainNodes.add(node);
    }

    public void markNode(Object node) {
        markNode((Node) node);
    }

    public boolean isMarked(Node node) {
        return chainNodes.contains(node);
    }

    private final Map groupKeys = new HashMap();

    /**
     * The key of the edge group the arc belongs to, or null.
     */
    public String getGroupKey(Arc arc) {
        return (String) groupKeys.get(arc);
    }

    public void setGroupKey(Arc arc, String key) {
        if (key == null)
            groupKeys.remove(arc);
        else
            groupKeys.put(arc, key);
    }

    /**
     * Handles a grouped arc: its twin joins its group, and it counts as handled.
     */
    public void processEdge(Arc arc) {
        Arc twin = getTwin(arc);
        if (twin != null && getGroupKey(arc) != null)
            setGroupKey(twin, getGroupKey(arc));
        markHandled(arc);
        if (twin != null)
            markHandled(twin);
    }

    public void markArc(Arc arc) {
        chainArcs.add(arc);
    }

    public boolean isMarked(Arc arc) {
        return chainArcs.contains(arc);
    }

    /**
     * The marked arcs by arc index.
     */
    public boolean[] getMarkedArcs() {
        int max = 0;
        for (app.graph.ArcIterator c = embedding.getGraph().arcs(); c.hasCurrent(); c.next())
            max = Math.max(max, c.getNode().getIndex() + 1);
        boolean[] marked = new boolean[max];
        for (java.util.Iterator i = chainArcs.iterator(); i.hasNext(); ) {
            Arc a = (Arc) i.next();
            if (a.getGraph() != null && a.getIndex() < max)
                marked[a.getIndex()] = true;
        }
        return marked;
    }

    /**
     * True for an arc running against the edge it stands for (the reverse twin the embedding
     * made).
     */
    public boolean isReversed(Arc arc) {
        return arc != null && embedding.isDummy(arc);
    }

    /**
     * True for a node splitting an edge: one standing for no node of the layout graph that is
     * neither a crossing nor a port or corner of a box.
     */
    public boolean isSplit(Node node) {
        return !originals.containsKey(node) && !embedding.isCrossing(node) && !ports.containsKey(node)
                && !corners.contains(node);
    }

    /**
     * Gives the arc the side in the map.
     */
    public void setSide(CapacityMap sides, Arc arc, PortSide side) {
        sides.set(arc, side);
    }

    /**
     * Forgets what a step derived from the arc's shape; shapes are read afresh each time, so
     * nothing is kept.
     */
    public void resetEdge(Arc arc) {
        handled.remove(arc);
    }

    public void resetNode(Node node) {
        for (Arc a = node.getFirstOut(); a != null; a = a.getNextOut())
            handled.remove(a);
    }

    public void markHandled(Arc arc) {
        handled.put(arc, Boolean.TRUE);
    }

    public boolean isHandled(Arc arc) {
        return handled.containsKey(arc);
    }

    // kinds of nodes

    /**
     * True for a node standing for a node of the layout graph (not a port of a box).
     */
    public boolean isAnchored(Node node) {
        return originals.containsKey(node) && !ports.containsKey(node);
    }

    /**
     * True for a crossing: two edges flow through it.
     */
    public boolean isFlowNode(Node node) {
        return embedding.isCrossing(node);
    }

    /**
     * True for a port on the border of a box.
     */
    public boolean isPortNode(Node node) {
        return ports.containsKey(node);
    }

    public boolean isGroupNode(Node node) {
        return ports.containsKey(node);
    }

    /**
     * The expanded node whose box the port is on, or null.
     */
    public Node getBox(Node port) {
        return (Node) ports.get(port);
    }

    /**
     * The nodes of the expanded node's box (corners and ports) in clockwise order, or null if it
     * is not expanded.
     */
    public List getPorts(Node node) {
        return (List) boxes.get(node);
    }

    public List getBoxes() {
        return new ArrayList(boxes.keySet());
    }

    /**
     * The layout keeps no node fixed.
     */
    public boolean isFixed(Node node) {
        return false;
    }

    public boolean hasFixedPosition(Node node) {
        return isFixed(node);
    }

    /**
     * True for an arc of the border of a box; the border arcs that are not dummies run clockwise
     * round the box's inner face.
     */
    public boolean isBorder(Arc arc) {
        return ports.containsKey(arc.getSource()) && ports.get(arc.getSource()) == ports.get(arc.getTarget())
                && !isLoopPiece(arc);
    }

    private boolean isLoopPiece(Arc arc) {
        return getOriginalEdge(arc) != null;
    }

    /**
     * Replaces the node by a box: a cycle of new nodes running clockwise round the box's inner
     * face, four corners and between them the ports, one per out arc in the order of its
     * rotation (spread evenly over the four sides), each port keeping that arc's edge. The node
     * leaves the graph; the ports, corners included, are returned in cycle order.
     */
    public List expand(Node node) {
        Graph graph = getGraph();
        List out = new ArrayList();
        for (Arc a = node.getFirstOut(); a != null; a = a.getNextOut())
            out.add(a);
        int d = out.size();
        List cycle = new ArrayList();
        Map portOf = new HashMap();
        int next = 0;
        for (int side = 0; side < 4; side++) {
            Node corner = graph.createNode();
            cycle.add(corner);
            corners.add(corner);
            ports.put(corner, node);
            for (int k = 0; k < d / 4 + (side < d % 4 ? 1 : 0); k++) {
                Node port = graph.createNode();
                cycle.add(port);
                portOf.put(out.get(next++), port);
                ports.put(port, node);
            }
        }
        // an arc of the outer face, or of the arcs replacing them, keeps the outer face known
        Map replaced = new HashMap();
        Map outward = new HashMap();
        for (int i = 0; i < d; i++) {
            Arc x = (Arc) out.get(i);
            Arc t = getTwin(x);
            Node port = (Node) portOf.get(x);
            if (x.getTarget() == node) {
                // a loop: its other end is the port of its twin, which is also an out arc here
                if (outward.containsKey(portOf.get(t)))
                    continue;
                Node other = (Node) portOf.get(t);
                Arc a = graph.createEdge(port, other);
                Arc b = graph.createEdge(other, port);
                link(a, b, x, t);
                outward.put(port, a);
                outward.put(other, b);
                replaced.put(x, a);
                replaced.put(t, b);
            } else {
                Node w = x.getTarget();
                Arc b = graph.createEdge(w, t, port, null, 0, 0);
                Arc a = graph.createEdge(port, w);
                link(a, b, x, t);
                outward.put(port, a);
                replaced.put(x, a);
                replaced.put(t, b);
            }
        }
        int n = cycle.size();
        Arc[] forward = new Arc[n];
        Arc[] backward = new Arc[n];
        for (int i = 0; i < n; i++) {
            Node p = (Node) cycle.get(i), q = (Node) cycle.get((i + 1) % n);
            forward[i] = graph.createEdge(p, q);
            backward[i] = graph.createEdge(q, p);
            embedding.linkEdges(forward[i], backward[i]);
            embedding.setDummy(backward[i], true);
        }
        for (int i = 0; i < n; i++) {
            Node p = (Node) cycle.get(i);
            // clockwise at a port: out of the box, along the border clockwise, back along it
            NodeList order = new NodeList();
            if (outward.get(p) != null)
                order.add(outward.get(p));
            order.add(forward[i]);
            order.add(backward[(i + n - 1) % n]);
            app.layout3.OrderComparator comparator = new app.layout3.OrderComparator();
            comparator.setOrder(order);
            p.sortOut(comparator);
        }
        for (int i = 0; i < d; i++) {
            Arc x = (Arc) out.get(i);
            Arc t = getTwin(x);
            if (x.getGraph() == graph)
                graph.removeArc(x);
            if (t != null && t.getGraph() == graph)
                graph.removeArc(t);
        }
        Arc onOuter = null;
        EdgeSegment outer = embedding.getOuterFace();
        if (outer != null)
            for (ArcIterator c = outer.edgeIterator(); c.hasCurrent() && onOuter == null; c.next())
                onOuter = replaced.containsKey(c.getNode()) ? (Arc) replaced.get(c.getNode()) : c.getNode();
        Object original = originals.get(node);
        graph.removeNode(node);
        originals.put(node, original);
        boxes.put(node, cycle);
        embedding.initializeFaces();
        if (onOuter != null)
            embedding.setOuterFace(embedding.getFaceOf(onOuter));
        return cycle;
    }

    /**
     * True for a corner of a box (a node of its cycle without an edge of its own).
     */
    public boolean isCorner(Node node) {
        return corners.contains(node);
    }

    private void link(Arc a, Arc b, Arc x, Arc t) {
        embedding.linkEdges(a, b);
        embedding.setDummy(a, embedding.isDummy(x));
        embedding.setDummy(b, t == null || embedding.isDummy(t));
        embedding.setOrigin(a, embedding.getOrigin(x));
        embedding.setOrigin(b, embedding.getOrigin(x));
    }

    /**
     * Traces the embedding's faces again; if the outer face got lost on the way, the face with
     * the most arcs becomes the outer face.
     */
    public void updateFaces() {
        embedding.initializeFaces();
        if (embedding.getOuterFace() == null) {
            EdgeSegment largest = null;
            for (FaceCursor c = embedding.faceIterator(); c.hasCurrent(); c.next())
                if (largest == null || c.face().edgeCount() > largest.edgeCount())
                    largest = c.face();
            embedding.setOuterFace(largest);
        }
    }

    // what the compaction keeps here

    /**
     * The compaction set up for this context (see the compaction's setup), or null.
     */
    public Object getCompaction() {
        return compaction;
    }

    public void setCompaction(Object compaction) {
        this.compaction = compaction;
    }

    /**
     * The plan of the phase running on this context, or null.
     */
    public Object getPhase() {
        return phase;
    }

    public void setPhase(Object phase) {
        this.phase = phase;
    }

    /**
     * Where the compaction puts the upper left corner of the drawing.
     */
    public void setOrigin(double x, double y) {
        originX = x;
        originY = y;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    /**
     * The bounds of the drawing, once compacted.
     */
    public app.geom.Rect getBounds() {
        return bounds;
    }

    public void setBounds(app.geom.Rect bounds) {
        this.bounds = bounds;
    }

    // what the scaling compactor keeps here

    private final java.util.Set registered = new java.util.HashSet();
    private final Map levels = new HashMap();
    private final Map weights = new HashMap();
    private final List ends = new ArrayList();
    private final Map ranks = new HashMap();
    private final Map lengths = new HashMap();

    /**
     * Whether the arc of the laid out graph is registered with the context.
     */
    public boolean contains(Arc arc) {
        return registered.contains(arc);
    }

    /**
     * Registers an arc of the laid out graph with the context.
     */
    public void addNode(Arc arc) {
        registered.add(arc);
    }

    public void setLevel(Arc arc, int level) {
        levels.put(arc, level);
    }

    public void setWeight(Arc arc, double weight) {
        weights.put(arc, weight);
    }

    /**
     * Adds the ends of a distance between two nodes (kept; nothing reads them).
     */
    public void addEnds(EdgeEnds link) {
        ends.add(link);
    }

    /**
     * The angle at the arc's end in its face, in quarter turns: the one set for the arc, else the
     * one its shape gives ({@link #portKind}).
     */
    public int getRank(Arc arc) {
        Integer rank = (Integer) ranks.get(arc);
        return rank != null ? rank : portKind(arc);
    }

    public void setRank(Arc arc, int rank) {
        ranks.put(arc, rank);
    }

    /**
     * The length of the arc in grid steps (1 unless set).
     */
    public int getOffset(Arc arc) {
        Integer length = (Integer) lengths.get(arc);
        return length != null ? length : 1;
    }

    public void setInt(Arc arc, int length) {
        lengths.put(arc, length);
    }

    /**
     * Orders the out arcs of every node by their sides ({@link #sortBySides}).
     */
    public void updateOrder() {
        for (app.graph.NodeIterator c = getGraph().nodes(); c.hasCurrent(); c.next())
            sortBySides(c.getFirst());
    }

    /**
     * Takes the arcs new in the graph in: each arc not yet handled is processed ({@link #processEdge}).
     */
    public void finishEdges() {
        for (ArcIterator c = getGraph().arcs(); c.hasCurrent(); c.next())
            if (!isHandled(c.getNode()))
                processEdge(c.getNode());
    }
}
