package app.layout2;

import java.awt.Rectangle;
import java.util.ArrayList;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.IntMap;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.graph.Graph;
import app.graph.Slot;
import app.config.CopyFactory;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.PathPointCursor;
import app.geom.Rect;
import app.geom.RouteQuery;

/**
 * A graph that keeps a layout box for each node and a polyline for each edge.
 */
public abstract class LayoutGraph extends Graph implements DrawableSource {
    /**
     * Built by createCache on the first getCache call and then kept for the life of this graph.
     */
    private LayoutContext cache;

    /**
     * Creates a new <code>LayoutGraph</code> object.
     */
    public LayoutGraph() {
        super();
    }

    /**
     * Creates a new <code>LayoutGraph</code> object based on the given graph
     * and its nodes.
     * 
     * @param p0
     *            a <code>LayoutGraph</code> value
     */
    public LayoutGraph(LayoutGraph p0) {
        this(p0, p0.nodes());
    }

    /**
     * Creates a new <code>LayoutGraph</code> object based on the given graph
     * and iterator.
     * 
     * @param p0
     *            a <code>LayoutGraph</code> value
     * @param p1
     *            a <code>PathIterator</code> value
     */
    public LayoutGraph(LayoutGraph p0, PathIterator p1) {
        super(p0, p1);
    }

    protected abstract CopyFactory createRenderer();

    // Created lazily on first access.
    LayoutContext getCache() {
        // Only a null field triggers createCache, so it runs once per graph unless it returns
        // null, in which case the next call tries again.
        if (cache == null) {
            cache = createCache();
        }
        return cache;
    }

    protected abstract LayoutContext createCache();

    /**
     * Returns the layout box of the given node.
     * @param forNode the node to get the box for.
     * @return the layout box of the specified node.
     */
    abstract public NodeLayout getNodeBox(Node forNode);

    /**
     * Returns the polyline of the given edge.
     * @param forEdge the edge to return its polyline for
     * @return the polyline of the specified edge
     */
    abstract public Polyline getEdgePoints(Arc forEdge);

    /**
     * Returns the <code>GraphSource</code> entries of the given node.
     * @param ofNode the node to return the entries for
     * @return the entries of the specified node
     */
    abstract public GraphSource[] getChildNodes(Node ofNode);

    /**
     * Returns the <code>Vertex</code> entries of the given edge.
     * @param ofEdge the edge to return the entries for
     * @return the entries of the specified edge
     */
    abstract public Vertex[] getEdgeArray(Arc ofEdge);

    /**
     * Returns the <code>Node</code> of the specified entry.
     * 
     * @param p0
     *            a <code>GraphSource</code> value
     * @return a <code>Node</code> value
     */
    abstract public Node toNodeRef(GraphSource p0);

    /**
     * Returns the <code>Arc</code> of the specified entry.
     * 
     * @param p0
     *            a <code>Vertex</code> value
     * @return an <code>Arc</code> value
     */
    abstract public Arc toEdgeRef(Vertex p0);

    /*
     * convenience methods.
     */
    /**
     * Same as {@link #getNodeBox(Node)}.
     */
    public NodeLayout getNodeLayout(Node node) {
        return getNodeBox(node);
    }

    /**
     * Same as {@link #getEdgePoints(Arc)}.
     */
    public Polyline getEdgeLayout(Arc edge) {
        return getEdgePoints(edge);
    }

    /**
     * Same as {@link #getNodeBox(Node)} for an untyped node.
     * @param forNode the node to get the box for.
     * @return the layout box of the specified node.
     */
    public NodeLayout nodeBoxOf(Object forNode) {
        // An argument that is not a Node throws ClassCastException here, before getNodeBox is
        // reached.
        return getNodeBox((Node) forNode);
    }

    /**
     * Same as {@link #getEdgePoints(Arc)} for an untyped edge.
     * @param forEdge the edge to return its polyline for
     * @return the polyline of the specified edge
     */
    public Polyline edgePointsOf(Object forEdge) {
        return getEdgePoints((Arc) forEdge);
    }

    /**
     * Same as {@link #getChildNodes(Node)} for an untyped node.
     * @param ofNode the node to return the entries for
     * @return the entries of the specified node
     */
    public GraphSource[] childNodesOf(Object ofNode) {
        return getChildNodes((Node) ofNode);
    }

    /**
     * Same as {@link #getEdgeArray(Arc)} for an untyped edge.
     * @param ofEdge the edge to return the entries for
     * @return the entries of the specified edge
     */
    public Vertex[] edgeArrayOf(Object ofEdge) {
        return getEdgeArray((Arc) ofEdge);
    }

    /*
     * Methods handling graph elements.
     */

    /**
     * Returns the center coordinate on the x-axis of the specified node.
     * @param p0 the node to consider
     * @return a double value
     */
    public double getCenterX(Node p0) {
        NodeLayout nb = getNodeBox(p0);
        // The center is the upper-left corner plus half the size; a box at x 10 with width 30 has
        // center x 25.
        return nb.getX() + nb.getWidth() / 2.;
    }

    /**
     * Returns the center coordinate on the y-axis of the specified node.
     * @param p0 the node to consider
     * @return a double value
     */
    public double getCenterY(Node p0) {
        NodeLayout nb = getNodeBox(p0);
        return nb.getY() + nb.getHeight() / 2.;
    }

    /**
     * Returns the center of the specified node.
     * @param p0 the node to consider
     * @return a {@link app.geom.Distance}
     */
    public Distance getCenter(Node p0) {
        return new Distance(getCenterX(p0), getCenterY(p0));
    }

    /**
     * Returns the x coordinate of the upper-left corner of the specified node.
     * @param p0 the node to consider
     * @return a double value
     */
    public double getNodeX(Node p0) {
        return this.getNodeBox(p0).getX();
    }

    /**
     * Returns the y coordinate of the upper-left corner of the specified node.
     * @param p0 the node to consider
     * @return a double value
     */
    public double getNodeY(Node p0) {
        return this.getNodeBox(p0).getY();
    }

    /**
     * Returns the position of the upper-left corner of the specified node.
     * @param p0 the node to consider
     * @return the position of the upper-left corner of the specified node.
     */
    public Distance getNodePosition(Node p0) {
        final NodeLayout nb = getNodeBox(p0);
        return new Distance(nb.getX(), nb.getY());
    }

    /**
     * Returns the width of the specified node.
     * @param p0 a node
     * @return a double value
     */
    public double getNodeWidth(Node p0) {
        return this.getNodeBox(p0).getWidth();
    }

    /**
     * Returns the height of the specified node.
     * @param p0 a node
     * @return a double value
     */
    public double getNodeHeight(Node p0) {
        return this.getNodeBox(p0).getHeight();
    }

    /**
     * Returns the size of the specified node.
     * @param p0 a node
     * @return a {@link app.geom.Bounds}
     */
    public Bounds getNodeSize(Node p0) {
        return new Bounds(this.getNodeWidth(p0), this.getNodeHeight(p0));
    }

    /**
     * Returns the bounds of the specified node.
     * @param p0 a node
     * @return a {@link app.geom.Rect}
     */
    public Rect getNodeBounds(Node p0) {
        return new Rect(this.getNodePosition(p0), this.getNodeSize(p0));
    }

    /**
     * Sets the center of the specified node.
     * @param p0 a node
     * @param p1 a {@link app.geom.Distance}
     */
    public void setNodeCenter(Node p0, Distance p1) {
        setNodeCenterXY(p0, p1.getX(), p1.getY());
    }

    /**
     * Sets the center coordinates of the specified node.
     * @param p0 a node
     * @param p1 a double value
     * @param p2 a double value
     */
    public void setNodeCenterXY(Node p0, double p1, double p2) {
        NodeLayout nb = getNodeBox(p0);
        // Uses the box's current width and height, so set the size before centering; center (50,
        // 40) with size 20 by 10 puts the corner at (40, 35).
        nb.setLocation(p1 - nb.getWidth() / 2., p2 - nb.getHeight() / 2.);
    }

    /**
     * Sets the size of the specified node's box.
     * @param p0 a node
     * @param p1 a double value
     * @param p2 a double value
     */
    public void setNodeLocation(Node p0, double p1, double p2) {
        // This sets the box size, not its location: p1 becomes the width and p2 the height.
        getNodeBox(p0).setSize(p1, p2);
    }

    /**
     * Sets the size of the specified node's box.
     * @param p0 a node
     * @param p1 a {@link app.geom.Bounds}
     */
    public void setNodeLocationBySize(Node p0, Bounds p1) {
        setNodeLocation(p0, p1.getWidth(), p1.getHeight());
    }

    /**
     * Sets the location of the specified node's box.
     * @param p0 a node
     * @param p1 a double value
     * @param p2 a double value
     */
    public void setNodeSizeXY(Node p0, double p1, double p2) {
        // This sets the box location, not its size: p1 and p2 become the upper-left corner.
        this.getNodeBox(p0).setLocation(p1, p2);
    }

    /**
     * Sets the location of the specified node's box.
     * @param p0 a node
     * @param p1 a {@link app.geom.Distance}
     */
    public void setNodeSize(Node p0, Distance p1) {
        setNodeSizeXY(p0, p1.getX(), p1.getY());
    }

    /**
     * A new node map for the nodes' sizes (as {@link #applyNodeSizes} reads them).
     */
    public app.graph.IntMap getSizeMap() {
        return newNodeMap();
    }

    /**
     * Calls {@link #setNodeSize} for each node the map holds a {@link Distance} for.
     */
    public void applyNodeSizes(app.graph.IntMap sizes) {
        for (NodeIterator c = nodes(); c.hasCurrent(); c.next())
            if (sizes.get(c.getFirst()) instanceof Distance)
                setNodeSize(c.getFirst(), (Distance) sizes.get(c.getFirst()));
    }

    /**
     * Moves the specified node by the given offsets.
     * @param p0 a node
     * @param p1 a double value
     * @param p2 a double value
     */
    public void moveNode(Node p0, double p1, double p2) {
        NodeLayout nb = getNodeBox(p0);
        // The offsets are added to the current corner and the size stays as it is; moving by (5,
        // -3) takes a corner at (10, 10) to (15, 7).
        nb.setLocation(nb.getX() + p1, nb.getY() + p2);
    }

    /*
     * EDGE MANIPULATION
     */
    /**
     * Returns the points of the specified edge's polyline, without its
     * source and target anchors.
     * @param forEdge the edge to return its path.
     * @return the edge path of the specified edge
     * @see #getEdgeRoute(Arc)
     */
    public RouteQuery getEdgePath(Arc forEdge) {
        Polyline p = getEdgePoints(forEdge);
        // The result is a new list holding only the polyline's own points, without the anchors, so
        // an edge with no bends yields an empty route.
        ArrayList list = new ArrayList<>(p.pointCount());
        for (int i = 0; i < p.pointCount(); i++)
            list.add(p.getPoint(i));

        RouteQuery ret = new RouteQuery(list);
        return ret;
    }

    /**
     * Returns the points of the specified edge's polyline as an
     * <code>EdgeList</code>, without its source and target anchors.
     * @param forEdge the edge to return its point list.
     * @return the points of the specified edge.
     * @see #getEdgePath(Arc)
     * @see #getEdgeFullPoints(Arc)
     */
    public EdgeList getEdgePointList(Arc forEdge) {
        Polyline p = getEdgePoints(forEdge);
        EdgeList list = new EdgeList();
        for (int i = 0; i < p.pointCount(); i++)
            list.add(p.getPoint(i));

        return list;
    }

    /**
     * Returns the full route of the specified edge, from its source anchor
     * to its target anchor.
     * @param forEdge
     *            an <code>Arc</code> value
     * @return a <code>RouteQuery</code> value
     * @see #getEdgePath(Arc)
     */
    public RouteQuery getEdgeRoute(Arc forEdge) {
        final ArrayList list = new ArrayList<>();
        // The anchors are turned into drawing coordinates from the current node centers, so the
        // route has the bend count plus two points; one bend gives three.
        list.add(computeSourceAnchor(forEdge));

        final PathIterator en = getEdgePath(forEdge).pointCursor();
        while (en.hasCurrent()) {
            list.add(en.getCurrent());
            en.next();
        }

        list.add(computeTargetAnchor(forEdge));
        final RouteQuery ret = new RouteQuery(list);
        return ret;
    }

    /**
     * Returns the full route of the specified edge, from its source anchor
     * to its target anchor, as an <code>EdgeList</code>.
     * @param forEdge an <code>Arc</code> value
     * @return an <code>EdgeList</code> value
     * @see #getEdgeRoute(Arc)
     */
    public EdgeList getEdgeFullPoints(Arc forEdge) {
        final EdgeList list = new EdgeList();
        // Same order as getEdgeRoute: source anchor, then the bends, then target anchor.
        list.add(computeSourceAnchor(forEdge));

        final PathIterator en = getEdgePath(forEdge).pointCursor();
        while (en.hasCurrent()) {
            list.add(en.getCurrent());
            en.next();
        }

        list.add(computeTargetAnchor(forEdge));
        return list;
    }

    /**
     * Sets a full route for the specified edge. The first point becomes the
     * source anchor, the last point the target anchor and the points in
     * between the polyline points.
     * @param forEdge the edge to set its new route.
     * @param route the new route of the specified edge.
     * @see #getEdgeRoute(Arc)
     */
    public void setEdgePath(Arc forEdge, RouteQuery route) {
        final Polyline p = getEdgePoints(forEdge);
        // The old bends are removed before anything is added, so none of them survive into the new
        // route.
        p.clearPoints();

        final PathPointCursor en = route.pointCursor();
        // The offset is measured against the source node's center at this moment, so place the
        // nodes before calling; moving a node afterwards carries this anchor along with it.
        setSourceOffset(forEdge, en.point());
        final Distance last = route.lastPoint();
        en.next();
        // The loop ends on the object that is the last point, compared by identity, and that point
        // becomes the target anchor rather than a bend.
        while (en.getCurrent() != last) {
            final Distance value = en.point();
            p.addPoint(value.getX(), value.getY());
            en.next();
        }

        setTargetOffset(forEdge, last);
    }

    /**
     * Same as {@link #setEdgePath(Arc, RouteQuery)} for an
     * <code>EdgeList</code>.
     * @param forEdge
     *            an <code>Arc</code> value
     * @param p1
     *            an <code>EdgeList</code> value
     */
    public void setEdgePointList(Arc forEdge, EdgeList p1) {
        final Polyline p = getEdgePoints(forEdge);
        p.clearPoints();

        final PathIterator en = p1.cursor();
        // Same layout as setEdgePath: the first element becomes the source anchor, the last the
        // target anchor, and everything in between becomes a bend.
        setSourceOffset(forEdge, (Distance) en.getCurrent());
        final Distance last = (Distance) p1.last();
        en.next();
        while (en.getCurrent() != last) {
            final Distance value = (Distance) en.getCurrent();
            p.addPoint(value.getX(), value.getY());
            en.next();
        }

        setTargetOffset(forEdge, last);
    }

    /**
     * Replaces the polyline points of the specified edge with the given
     * points. The source and target anchors are not changed.
     * @param forEdge
     *            an <code>Arc</code> value
     * @param p1
     *            an <code>EdgeList</code> value
     */
    public void setEdgeRoute(Arc forEdge, EdgeList p1) {
        final Polyline p = getEdgePoints(forEdge);
        p.clearPoints();

        // The stored anchors are kept as they are; an empty list leaves the edge with no bends.
        for (Slot en = p1.firstSlot(); en != null; en = en.succ()) {
            final Distance value = (Distance) en.getValue();
            p.addPoint(value.getX(), value.getY());
        }

    }

    /**
     * Replaces the polyline points of the specified edge with the given
     * path. The source and target anchors are not changed.
     * @param forEdge the edge to set its new path.
     * @param path the new path to be set for the specified edge.
     * @see #getEdgePath(Arc)
     */
    public void setEdgeBends(Arc forEdge, RouteQuery path) {
        final Polyline p = getEdgePoints(forEdge);
        p.clearPoints();

        // Every point, the first and last included, becomes a bend; the anchors are not touched.
        for (PathPointCursor en = path.pointCursor(); en.hasCurrent(); en.next()) {
            final Distance value = en.point();
            p.addPoint(value.getX(), value.getY());
        }

    }

    /**
     * Sets the source and target anchors of the specified edge. The polyline
     * points are not changed.
     * @param forEdge
     *            an <code>Arc</code> value
     * @param sourcePoint
     *            the source anchor in drawing coordinates
     * @param targetPoint
     *            the target anchor in drawing coordinates
     */
    public void setEdgeEnds(Arc forEdge, Distance sourcePoint, Distance targetPoint) {
        setSourceOffset(forEdge, sourcePoint);
        // Each end is stored as an offset from the center of its own node.
        setTargetOffset(forEdge, targetPoint);
    }

    /**
     * Returns the stored source point of the specified edge.
     * @param forEdge the edge to return its source point.
     * @return the source point of the specified edge.
     * @see #computeSourceAnchor(Arc)
     */
    public Distance getEdgeSourcePoint(Arc forEdge) {
        // This is the stored offset from the source node's center, not a drawing position, and it
        // is null when no offset has been stored.
        return getEdgePoints(forEdge).getSourcePoint();
    }

    /**
     * Returns the stored target point of the specified edge.
     * @param forEdge the edge to return its target point.
     * @return the target point of the specified edge.
     * @see #computeTargetAnchor(Arc)
     */
    public Distance getEdgeTargetPoint(Arc forEdge) {
        return getEdgePoints(forEdge).getTargetPoint();
    }

    /**
     * Sets the stored source point of the specified edge.
     * @param forEdge the edge to set its source point.
     * @param sourcePoint a {@link app.geom.Distance}
     */
    public void setEdgeSourcePoint(Arc forEdge, Distance sourcePoint) {
        // The value is stored as given, with no conversion, so pass an offset from the node
        // center, not a drawing position.
        getEdgePoints(forEdge).setSourcePoint(sourcePoint);
    }

    /**
     * Sets the stored target point of the specified edge.
     * @param forEdge the edge to set its target point.
     * @param targetPoint a {@link app.geom.Distance}
     */
    public void setEdgeTargetPoint(Arc forEdge, Distance targetPoint) {
        getEdgePoints(forEdge).setTargetPoint(targetPoint);
    }

    /**
     * Returns the start location of the specified edge in drawing
     * coordinates. The stored source point is relative to the center of the
     * source node; if there is none, the center itself is returned.
     * @param forEdge
     *            an <code>Arc</code> value
     * @return the start location of the specified edge.
     * @see #setSourceOffset(Arc, Distance)
     */
    public Distance computeSourceAnchor(Arc forEdge) {
        final Distance os = getEdgePoints(forEdge).getSourcePoint();
        // With no stored offset, the edge starts at the center of the source node.
        if (os == null)
            return getCenter(forEdge.source());

        // Center plus offset; center (25, 15) with offset (5, -5) gives (30, 10).
        return new Distance(getCenterX(forEdge.source()) + os.getX(), getCenterY(forEdge.source()) + os.getY());
    }

    /**
     * Returns the end location of the specified edge in drawing
     * coordinates. The stored target point is relative to the center of the
     * target node; if there is none, the center itself is returned.
     * @param forEdge
     *            an <code>Arc</code> value
     * @return the end location of the specified edge.
     * @see #setTargetOffset(Arc, Distance)
     */
    public Distance computeTargetAnchor(Arc forEdge) {
        final Distance os = getEdgePoints(forEdge).getTargetPoint();
        if (os == null)
            return getCenter(forEdge.target());

        return new Distance(getCenterX(forEdge.target()) + os.getX(), getCenterY(forEdge.target()) + os.getY());
    }

    /**
     * Sets the start location of the specified edge. It is stored relative
     * to the center of the source node.
     * @param forEdge the edge to set its start location.
     * @param start the location of the start point in drawing space.
     * @see #computeSourceAnchor(Arc)
     */
    public void setSourceOffset(Arc forEdge, Distance start) {
        // The inverse of computeSourceAnchor: a start of (30, 10) with the source center at (25,
        // 15) is stored as (5, -5).
        final Distance newOs = new Distance(start.getX() - getCenterX(forEdge.source()),
                start.getY() - getCenterY(forEdge.source()));
        getEdgePoints(forEdge).setSourcePoint(newOs);
    }

    /**
     * Sets the end location of the specified edge. It is stored relative to
     * the center of the target node.
     * @param forEdge the edge to set its end location.
     * @param end the location of the end point in drawing space.
     * @see #computeTargetAnchor(Arc)
     */
    public void setTargetOffset(Arc forEdge, Distance end) {
        // Same as setSourceOffset, but measured from the target node's center.
        final Distance newOs = new Distance(end.getX() - getCenterX(forEdge.target()), end.getY() - getCenterY(forEdge.target()));
        getEdgePoints(forEdge).setTargetPoint(newOs);
    }

    /**
     * Returns a new <code>NodeList</code> created from this graph's edge
     * iterator.
     * @return a <code>NodeList</code> object
     */
    public double getX(Node node) {
        return getNodeX(node);
    }

    public double getY(Node node) {
        return getNodeY(node);
    }

    public double getWidth(Node node) {
        return getNodeWidth(node);
    }

    public double getHeight(Node node) {
        return getNodeHeight(node);
    }

    public NodeLayout getLayout(Node node) {
        return getNodeBox(node);
    }

    public Rect getBounds(Node node) {
        return getNodeBounds(node);
    }

    public Rect getNodeRect(Node node) {
        return getNodeBounds(node);
    }

    /**
     * Moves the node so that its upper-left corner lies at (x, y).
     */
    public void setLocation(Node node, double x, double y) {
        getNodeBox(node).setLocation(x, y);
    }

    /**
     * Moves the node so that its upper-left corner lies at the point.
     */
    public void setDistance(Node node, Distance location) {
        getNodeBox(node).setLocation(location.getX(), location.getY());
    }

    public void setSize(Node node, double width, double height) {
        getNodeBox(node).setSize(width, height);
    }

    public void setCenter(Node node, double x, double y) {
        setNodeCenterXY(node, x, y);
    }

    private final java.util.Set locked = new java.util.HashSet();

    /**
     * Records the node as locked until unlocked (group LabelPlacer locks its anchor); no layout in the build reads the mark yet.
     */
    public void lock(Node node) {
        locked.add(node);
    }

    public void unlock(Node node) {
        locked.remove(node);
    }

    /** A fresh map of the nodes to lock, none marked; {@link #applyFlags} locks the marked ones. */
    public IntMap createLockedFlags() {
        return createNodeMap();
    }

    /** Locks every node the map marks true. */
    public void applyFlags(IntMap flags) {
        for (NodeIterator it = nodes(); it.hasCurrent(); it.next()) {
            if (flags.getBool(it.node())) {
                lock(it.node());
            }
        }
    }

    /**
     * The offset of the edge's source end from the center of its node.
     */
    public Distance getSourcePoint(Arc edge) {
        return getEdgeSourcePoint(edge);
    }

    public Distance getTargetPoint(Arc edge) {
        return getEdgeTargetPoint(edge);
    }

    /**
     * The edge's source end in drawing coordinates.
     */
    public Distance getSourcePointAbs(Arc edge) {
        return computeSourceAnchor(edge);
    }

    public Distance getTargetPointAbs(Arc edge) {
        return computeTargetAnchor(edge);
    }

    /**
     * Of the edge's two ends in drawing coordinates, the one further left (the source where both
     * lie at one x).
     */
    public Distance getLeftDistance(Arc edge) {
        Distance s = computeSourceAnchor(edge), t = computeTargetAnchor(edge);
        return t.getX() < s.getX() ? t : s;
    }

    /** Of the edge's two ends, the one further right (the target where both lie at one x). */
    public Distance getRightDistance(Arc edge) {
        Distance s = computeSourceAnchor(edge), t = computeTargetAnchor(edge);
        return s.getX() > t.getX() ? s : t;
    }

    public void setSourcePointAbs(Arc edge, Distance point) {
        setSourceOffset(edge, point);
    }

    public void setTargetPointAbs(Arc edge, Distance point) {
        setTargetOffset(edge, point);
    }

    /**
     * The bends of the edge.
     */
    public RouteQuery getPath(Arc edge) {
        return getEdgePath(edge);
    }

    public Polyline getPolyline(Arc edge) {
        return getEdgeLayout(edge);
    }

    /**
     * Whether the edge has bends.
     */
    public boolean isBended(Arc edge) {
        return getEdgePoints(edge).pointCount() > 0;
    }

    /**
     * Removes the bends of the edge; its ends stay where they are.
     */
    public void clearBends(Arc edge) {
        getEdgePoints(edge).clearPoints();
    }

    public NodeList getNodeIterable() {
        return new NodeList(edges());
    }

    /**
     * The share of a moved group's width or height by which mirira's guide lines reach past the
     * other nodes. No layout sets one on a graph, so it is 0: the lines reach past by their
     * margin alone.
     */
    public double getSpacing() {
        return 0;
    }

    /**
     * Computes the bounding box (an integer rectangle) of this graph from its
     * node boxes and edge paths.
     * @return the bounding box of this graph. If the graph is empty the
     *         returned rectangle has negative width and height.
     */
    public Rectangle computeBounds() {
        // The minimums start at the largest double and the maximums at its negation, so the first
        // node or point seen sets all four.
        double minx = Double.MAX_VALUE, miny = Double.MAX_VALUE, maxx = -Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
        for (final NodeIterator en = nodes(); en.hasCurrent(); en.next()) {
            final Distance p = getNodePosition(en.node());
            final Bounds d = getNodeSize(en.node());
            minx = Math.min(p.getX(), minx);
            miny = Math.min(p.getY(), miny);
            maxx = Math.max(p.getX() + d.getWidth(), maxx);
            maxy = Math.max(p.getY() + d.getHeight(), maxy);
        }

        for (final ArcIterator en = edges(); en.hasCurrent(); en.next()) {
            // Only the bends count here, not the anchors, so the box covers the node boxes and the
            // bend points.
            final PathIterator pl = getEdgePath(en.edge()).cursor();
            for (; pl.hasCurrent(); pl.next()) {
                final Distance p = (Distance) pl.getCurrent();
                minx = Math.min(p.getX(), minx);
                miny = Math.min(p.getY(), miny);
                maxx = Math.max(p.getX(), maxx);
                maxy = Math.max(p.getY(), maxy);
            }

        }

        // Both minimums still at their start values means no node and no bend was seen; the empty
        // result has width and height -1.
        if (minx == Double.MAX_VALUE && miny == Double.MAX_VALUE)
            return new Rectangle(0, 0, -1, -1);

        // Rounding outward keeps fractional extents inside the integer box; a span from 2.3 to 7.6
        // gives x 2 and width 6.
        minx = Math.floor(minx);
        miny = Math.floor(miny);
        maxx = Math.ceil(maxx);
        maxy = Math.ceil(maxy);
        return new Rectangle((int) minx, (int) miny, (int) (maxx - minx), (int) (maxy - miny));
    }

	public static int flag;
}
