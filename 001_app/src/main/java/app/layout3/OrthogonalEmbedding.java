package app.layout3;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

/**
 * The planar embedding the orthogonal layout works on (its planar information): every edge of the
 * graph runs in both directions, the arc and its reverse twin being linked; the order of a node's
 * out arcs is its clockwise rotation, so that the face of an arc lies on its right and the arc
 * after it in the face is the one before its twin in the rotation of its target. Crossings that
 * planarization had to accept are dummy nodes splitting both edges; an arc remembers the edge of
 * the input it was split from.
 */
public class OrthogonalEmbedding extends LayoutGraph {
    private final Set crossings = new HashSet();
    private final Map origins = new HashMap();
    private final Map positions = new HashMap();
    private final java.util.List steps = new java.util.ArrayList();
    private final java.util.List flagSteps = new java.util.ArrayList();
    private final Map costs = new HashMap();
    private final Map levels = new HashMap();
    private final Set portNodes = new HashSet();
    private final Set verticalArcs = new HashSet();

    public OrthogonalEmbedding(Graph graph) {
        super(graph);
    }

    /**
     * The reverse twin of the arc, created (as a dummy linked to it) when it has none yet.
     */
    public Arc getReverseEdge(Arc arc) {
        Arc twin = getLinkedEdge(arc);
        return twin != null ? twin : splitEdge(arc);
    }

    public Arc getReverse(Arc arc) {
        return getLinkedEdge(arc);
    }

    public Arc twinOf(Arc arc) {
        return getLinkedEdge(arc);
    }

    public Arc mirror(Arc arc) {
        return getLinkedEdge(arc);
    }

    public void setReverse(Arc arc, Arc twin) {
        linkEdges(arc, twin);
    }

    /**
     * The arc loses its twin.
     */
    public void unlinkEdge(Arc arc) {
        getEdgeInfo(arc).setNode(null);
    }

    public boolean isDummyArc(Arc arc) {
        return isDummy(arc);
    }

    public boolean isMarked(Arc arc) {
        return isDummy(arc);
    }

    public void mark(Arc arc) {
        setDummy(arc, true);
    }

    public void unmark(Arc arc) {
        setDummy(arc, false);
    }

    /**
     * Removes the arc from the graph if it is a dummy twin; its partner loses the link.
     */
    public void removeDummyEdge(Arc arc) {
        if (arc.getGraph() != graph || !isDummy(arc))
            return;
        Arc partner = getLinkedEdge(arc);
        if (partner != null && getLinkedEdge(partner) == arc)
            getEdgeInfo(partner).setNode(null);
        getEdgeInfo(arc).setNode(null);
        graph.removeArc(arc);
    }

    /**
     * Gives every arc without a twin its reverse twin and traces the faces.
     */
    public void finish() {
        initializeFaces();
    }

    /**
     * Traces the faces again; the face that then holds an arc of the old outer face stays the
     * outer face.
     */
    public void initializeFaces() {
        Arc onOuter = null;
        if (outerFace != null)
            for (ArcIterator c = outerFace.edgeIterator(); c.hasCurrent() && onOuter == null; c.next())
                if (c.getNode().getGraph() == graph)
                    onOuter = c.getNode();
        super.initializeFaces();
        if (onOuter != null)
            setOuterFace(getFaceOf(onOuter));
    }

    public void calculateFaces() {
        initializeFaces();
    }

    public void clearFaces() {
        faces = new app.graph.EdgeList();
        outerFace = null;
    }

    /**
     * What a planarization does when the layout is written back: the faces and the dummy twins go.
     */
    public void reset() {
        clearFaces();
        removeDummyEdges();
    }

    public EdgeSegment getFace(Arc arc) {
        return getFaceOf(arc);
    }

    public EdgeSegment faceOf(Arc arc) {
        return getFaceOf(arc);
    }

    public FaceCursor faces() {
        return faceIterator();
    }

    public BooleanEdgeMap createFaceMap() {
        return new AttributeMap();
    }

    public BooleanEdgeMap newBooleanEdgeMap() {
        return new AttributeMap();
    }

    /**
     * The weight planarization gives the arc when it chooses the edges it keeps: every edge 1.
     */
    public int spanOf(Arc arc) {
        return 1;
    }

    /**
     * The arc after the given one in its face.
     */
    public Arc nextInFace(Arc arc) {
        return getFaceNeighbour(arc);
    }

    /**
     * Where the node is drawn now (its center), for planarizations that keep the drawing.
     */
    public void setPosition(Node node, app.geom.Distance position) {
        positions.put(node, position);
    }

    /**
     * The node's position as set, or null.
     */
    public app.geom.Distance getPosition(Node node) {
        return (app.geom.Distance) positions.get(node);
    }

    // crossings and the input's edges

    public void markCrossing(Node node) {
        crossings.add(node);
    }

    public boolean isCrossing(Node node) {
        return crossings.contains(node);
    }

    public void setOrigin(Arc arc, Object edge) {
        origins.put(arc, edge);
    }

    /**
     * The edge of the input the arc (or its twin) was made from, or the arc itself.
     */
    public Object getOrigin(Arc arc) {
        Object origin = origins.get(arc);
        if (origin != null)
            return origin;
        Arc twin = getLinkedEdge(arc);
        if (twin != null && isDummy(arc)) {
            origin = origins.get(twin);
            return origin != null ? origin : twin;
        }
        return arc;
    }

    /**
     * Splits the edge of the arc and its twin at a new node: the arc then ends at the node and a
     * new arc (returned) runs on from it; the rotation of the new node holds the two halves in
     * the order given, the faces have to be traced again.
     */
    public Arc splitAt(Arc arc, Node node) {
        Arc twin = getReverseEdge(arc);
        Node target = arc.getTarget();
        Object origin = getOrigin(arc);
        Arc first = graph.createEdge(arc.getSource(), arc, node, null, 0, 0);
        Arc second = graph.createEdge(node, null, target, null, 0, 0);
        Arc secondTwin = graph.createEdge(target, twin, node, null, 0, 0);
        Arc firstTwin = graph.createEdge(node, null, arc.getSource(), null, 0, 0);
        linkEdges(first, firstTwin);
        linkEdges(second, secondTwin);
        boolean dummy = isDummy(arc);
        setDummy(first, dummy);
        setDummy(second, dummy);
        setDummy(firstTwin, !dummy);
        setDummy(secondTwin, !dummy);
        origins.put(first, origin);
        origins.put(second, origin);
        origins.put(firstTwin, origin);
        origins.put(secondTwin, origin);
        if (!steps.isEmpty()) {
            fireSplit(arc, new Arc[] {first, second});
            fireSplit(twin, new Arc[] {secondTwin, firstTwin});
        }
        graph.removeArc(arc);
        graph.removeArc(twin);
        return second;
    }

    // the embedding as the upward planarization of app.layout.orthogonal.partition sees it

    public Graph graph() {
        return getGraph();
    }

    /**
     * A node of the graph to start from (its first), or null for an empty graph.
     */
    public Node getRootNode() {
        return getGraph().firstNode();
    }

    /**
     * The twin of the arc.
     */
    public Arc mirrorOf(Arc arc) {
        return getLinkedEdge(arc);
    }

    public Arc oppositeArc(Arc arc) {
        return getLinkedEdge(arc);
    }

    public Arc partner(Arc arc) {
        return arc == null ? null : getLinkedEdge(arc);
    }

    /**
     * The twin of the arc, made when it has none.
     */
    public Arc reversedArc(Arc arc) {
        return getReverseEdge(arc);
    }

    /**
     * Takes an arc new in the graph into the embedding: it gets its reverse twin.
     */
    public void registerArc(Arc arc) {
        getReverseEdge(arc);
    }

    /**
     * The arc standing for the arc's edge: the arc, or its twin when the arc is the twin.
     */
    public Arc originalArc(Arc arc) {
        Arc twin = getLinkedEdge(arc);
        return twin != null && isDummy(arc) ? twin : arc;
    }

    /**
     * Makes the face of the arc the outer face; returns the arc.
     */
    public Arc mapArc(Arc arc) {
        if (arc != null && getFaceOf(arc) != null)
            setOuterFace(getFaceOf(arc));
        return arc;
    }

    /**
     * The cost of crossing the arc's edge when an edge is routed through the faces (1 unless
     * set).
     */
    public int getCost(Arc arc) {
        Integer cost = (Integer) costs.get(originalArc(arc));
        return cost == null ? 1 : cost.intValue();
    }

    public void setCost(Arc arc, int cost) {
        costs.put(originalArc(arc), Integer.valueOf(cost));
    }

    /**
     * How many edges of the input the arc's edge stands for (1 unless set).
     */
    public int level(Arc arc) {
        Integer level = (Integer) levels.get(originalArc(arc));
        return level == null ? 1 : level.intValue();
    }

    public void setLevel(Arc arc, int level) {
        levels.put(originalArc(arc), Integer.valueOf(level));
    }

    /**
     * Releases a map of the faces (nothing is kept for it).
     */
    public void setFaceMap(BooleanEdgeMap map) {
    }

    public FaceCursor newFaceCursor() {
        return faceIterator();
    }

    /**
     * Marks the node as a port: a node put on the border of a node split into a box.
     */
    public void markPort(Node node) {
        portNodes.add(node);
    }

    public boolean isPort(Node node) {
        return portNodes.contains(node);
    }

    /**
     * Marks the arc's edge as running vertically.
     */
    public void setVertical(Arc arc, boolean vertical) {
        if (vertical)
            verticalArcs.add(originalArc(arc));
        else
            verticalArcs.remove(originalArc(arc));
    }

    public boolean isVertical(Arc arc) {
        return verticalArcs.contains(originalArc(arc));
    }

    /**
     * The face right of the arc (none for no arc: a node the router has no first arc for yet).
     */
    public EdgeSegment segmentOf(Arc arc) {
        return arc != null ? getFaceOf(arc) : null;
    }

    /**
     * The arcs of the face right of the arc.
     */
    public ArcIterator arcsAround(Arc arc) {
        return getFaceOf(arc).edgeIterator();
    }

    /**
     * Traces the faces again (the outer face stays).
     */
    public void refresh() {
        initializeFaces();
    }

    public void rebuild() {
        initializeFaces();
    }

    public void commit() {
        initializeFaces();
    }

    /**
     * Nothing to do after {@link #refresh()}: all faces are traced whole.
     */
    public void rebuildSegment(EdgeSegment face) {
    }

    /**
     * The out arc after the given one in the rotation of its source (cyclically).
     */
    public Arc neighborOf(Arc arc) {
        Arc next = arc.getNextOut();
        return next != null ? next : arc.getSource().getFirstOut();
    }

    /**
     * Leaves the arc where it is in the rotation: its node has no other arc it has to be placed
     * beside.
     */
    public void detachArc(Arc arc) {
        getReverseEdge(arc);
    }

    /**
     * Places the arc's edge in the rotation of a node: at the node where the given in arc ends,
     * its out arc (the arc or its twin) goes right after the twin of after, or right before the
     * twin of before. The arc gets a twin if it has none.
     */
    public void linkArc(Arc arc, Arc after, Arc before) {
        Arc twin = getReverseEdge(arc);
        Arc ref = after != null ? after : before;
        if (ref == null)
            return;
        Node v = ref.getTarget();
        Arc out = arc.getSource() == v ? arc : twin;
        Arc anchor = getLinkedEdge(ref);
        if (anchor == null || anchor == out)
            return;
        app.graph.NodeList order = new app.graph.NodeList();
        for (Arc a = v.getFirstOut(); a != null; a = a.getNextOut()) {
            if (a == out)
                continue;
            if (a == anchor && before != null && after == null)
                order.add(out);
            order.add(a);
            if (a == anchor && after != null)
                order.add(out);
        }
        if (!order.contains(out))
            order.add(out);
        OrderComparator comparator = new OrderComparator();
        comparator.setOrder(order);
        v.sortOut(comparator);
    }

    /**
     * Puts the arc (with its twin) into the face, which it splits in two: at each end v the arc
     * leaves into the face's corner at v, the corner after the face's arc that ends at v (the
     * given arc at that end when it is one, else the first such arc of the face). The faces are
     * traced again.
     */
    public void splitEdge(EdgeSegment face, Arc arc, Arc atSource, Arc atTarget) {
        Arc twin = getReverseEdge(arc);
        placeInFace(face, arc, atSource);
        placeInFace(face, twin, atTarget);
        initializeFaces();
    }

    private void placeInFace(EdgeSegment face, Arc out, Arc hint) {
        Node v = out.getSource();
        Arc corner = null;
        for (ArcIterator c = face.edgeIterator(); c.hasCurrent(); c.next()) {
            Arc e = c.getNode();
            if (e.getTarget() == v && (corner == null || e == hint))
                corner = e;
        }
        if (corner == null)
            return;
        Arc after = nextInFace(corner);
        app.graph.NodeList order = new app.graph.NodeList();
        for (Arc a = v.getFirstOut(); a != null; a = a.getNextOut()) {
            if (a == out)
                continue;
            order.add(a);
            if (a == after)
                order.add(out);
        }
        if (!order.contains(out))
            order.add(out);
        OrderComparator comparator = new OrderComparator();
        comparator.setOrder(order);
        v.sortOut(comparator);
    }

    /**
     * Puts hidden arcs of the list back into the graph (with their twins).
     */
    public void restoreNodes(app.graph.NodeList arcs) {
        for (ArcIterator c = arcs.listCursor(); c.hasCurrent(); c.next()) {
            Arc a = c.getNode();
            if (a.getGraph() == null && a.getSource().getGraph() == graph && a.getTarget().getGraph() == graph)
                graph.restoreEdge(a);
            Arc twin = getLinkedEdge(a);
            if (twin != null && twin.getGraph() == null && twin.getSource().getGraph() == graph
                    && twin.getTarget().getGraph() == graph)
                graph.restoreEdge(twin);
        }
        initializeFaces();
    }

    /**
     * Registers a step told of edge changes until {@link #detachFlags} or {@link #clearFlags}.
     */
    public void attachFlags(LayoutStep step) {
        flagSteps.add(step);
        addLayoutStep(step);
    }

    public void detachFlags(LayoutStep step) {
        flagSteps.remove(step);
        removeLayoutStep(step);
    }

    /**
     * Removes all steps registered through {@link #attachFlags}.
     */
    public void clearFlags() {
        for (int i = 0; i < flagSteps.size(); i++)
            removeLayoutStep((LayoutStep) flagSteps.get(i));
        flagSteps.clear();
    }

    // listeners of edge changes

    /**
     * Tells the step of the edges split and joined from now on.
     */
    public void addLayoutStep(LayoutStep step) {
        if (!steps.contains(step))
            steps.add(step);
    }

    public void removeLayoutStep(LayoutStep step) {
        steps.remove(step);
    }

    /**
     * The edge sizes told of edge changes, or null when none were set.
     */
    public EdgeSizes getEdgeSizes() {
        for (int i = 0; i < steps.size(); i++)
            if (steps.get(i) instanceof EdgeSizes)
                return (EdgeSizes) steps.get(i);
        return null;
    }

    public void setEdgeSizes(EdgeSizes sizes) {
        if (sizes != null)
            addLayoutStep(sizes);
    }

    public void addProcessor(LayoutStep step) {
        addLayoutStep(step);
    }

    public void removeProcessor(LayoutStep step) {
        removeLayoutStep(step);
    }

    /**
     * Tells the steps that the arc was replaced by the path.
     */
    public void fireSplit(Arc arc, Arc[] path) {
        for (int i = 0; i < steps.size(); i++)
            ((LayoutStep) steps.get(i)).propagateForward(arc, path);
    }

    /**
     * Tells the steps that the path was joined into the arc.
     */
    public void fireJoin(Arc[] path, Arc arc) {
        for (int i = 0; i < steps.size(); i++)
            ((LayoutStep) steps.get(i)).propagateBackward(path, arc);
    }

    /**
     * Tells the steps that the edge of the arc moves from one route through the faces to
     * another (before is true before the move, false after it).
     */
    public void fireSwap(Arc arc, EdgeSegment[] from, EdgeSegment[] to, boolean before) {
        for (int i = 0; i < steps.size(); i++)
            if (before)
                ((LayoutStep) steps.get(i)).swapEdgeType(arc, from, to);
            else
                ((LayoutStep) steps.get(i)).onEdgeSwap(arc, from, to);
    }

    /**
     * The arcs of the graph that are not dummy twins.
     */
    public NodeList realArcs() {
        NodeList result = new NodeList();
        for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next())
            if (!isDummy(c.getNode()))
                result.add(c.getNode());
        return result;
    }

    public void dispose() {
        clearFaces();
        crossings.clear();
        origins.clear();
        positions.clear();
    }

    // splitting arcs for the node split layouter of app.layout.orthogonal.scale

    /**
     * Whether the arc has a twin.
     */
    public boolean hasMirror(Arc arc) {
        return getLinkedEdge(arc) != null;
    }

    /**
     * Splits the arc's edge at a new node, which is returned: the node's in arc from the arc's
     * source and out arc to its target stand for the arc (see {@link #splitAt}).
     */
    public Node nodeOf(Arc arc) {
        Node node = graph.createNode();
        splitAt(arc, node);
        return node;
    }

    /**
     * Splits the arc's edge at as many new nodes as given; returns the pieces from the arc's
     * source to its target.
     */
    public NodeList createSplitNodes(Arc arc, int count) {
        NodeList pieces = new NodeList();
        for (int i = 0; i < count; i++) {
            Node node = graph.createNode();
            Node source = arc.getSource();
            arc = splitAt(arc, node);
            pieces.add(node.findInEdge(source));
        }
        pieces.add(arc);
        return pieces;
    }

    /**
     * Puts the arc, whose end node is new, into the face (see {@link #splitEdge}).
     */
    public void insertEdge(Arc arc, Node node, EdgeSegment face) {
        splitEdge(face, arc, null, null);
    }

    /**
     * Puts the arc into the face, which it splits in two (see {@link #splitEdge}).
     */
    public void addToSegment(EdgeSegment face, Arc arc) {
        splitEdge(face, arc, null, null);
    }
}
