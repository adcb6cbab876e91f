/*
 * Tracks the outline of an edge route as four side profiles (top, right, bottom, left, matching
 * the order setRect fills them), alongside the nodes, edges and end segments the route covers. The
 * profiles grow from rectangles, shapes and single lines, and merge combines them with other
 * instances. The first geometry call replaces the unit-square placeholders rather than widening
 * them. The left, top, right and bottom getters each read across three profiles, because a side's
 * range can reach past its neighbours' coordinates. translate moves the profiles and also writes
 * through to the graph's node layouts, edge polylines and segments.
 */
package app.graph.route2;

import java.util.ArrayList;
import java.util.List;

import app.geom.DoubleRect;
import app.geom.Distance;
import app.geom.SideProfile;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.Polyline;

/**
 * Bounds of an edge route, kept as four side intervals, together with the nodes, edges and
 * source/target label segments that belong to it.
 */
class EdgeBounds {

    static final int SIDE_FIRST = 0;
    static final int SIDE_SECOND = 1;
    static final int SIDE_THIRD = 2;
    static final int SIDE_FOURTH = 3;

    /**
     * Tolerance under which a shape's width or height, or a line's x or y difference, counts as
     * zero.
     */
    private static final double EPSILON = 0.0001;

    /**
     * Nodes registered by addNode; translate walks them and moves their layouts in their own
     * graph.
     */
    private final Bundle nodes = new Bundle();

    /**
     * Edges registered by addEdge; translate shifts every point of their polylines.
     */
    private final NodeList edges = new NodeList();


    /**
     * Segments at the route's source end. The first one's edge gives getSourceNode, which merge
     * compares against the other route's target node to decide which list to replace.
     */
    private final List<RouteSegment> sourceLabels = new ArrayList<>();
    private final List<RouteSegment> targetLabels = new ArrayList<>();

    // clockwise, starting at the top
    private final SideProfile[] sides = new SideProfile[4];

    /**
     * Stays false until setRect with a positive size, addLine, or merge from an initialized
     * instance supplies geometry. While it is false, merge copies instead of merging and translate
     * does nothing.
     */
    private boolean initialized;

    private double spacingX = 0.0;

    private double spacingY = 0.0;


    /**
     * Box of the added nodes, in minX, maxX, minY, maxY order; null until addNode runs or merge
     * brings one in.
     */
    private Bounds pathBounds;
    private boolean selected;


    /**
     * Seeds one source and one target segment for the edge, placed at the anchors the graph
     * computes, on top of the placeholder sides from the no-argument constructor.
     */
    public EdgeBounds(LayoutGraph graph, Arc edge) {
        this();
        sourceLabels.add(new RouteSegment(edge, graph.computeSourceAnchor(edge)));
        targetLabels.add(new RouteSegment(edge, graph.computeTargetAnchor(edge)));
    }

    /**
     * Placeholder sides so getters work before any geometry arrives; initialized stays false until
     * setRect, addLine or merge supplies real bounds.
     */
    public EdgeBounds() {
        // Together these describe the unit square: each side spans 0 to 1, with top and left at
        // coordinate 0 and right and bottom at 1.
        sides[SIDE_FIRST] = new SideProfile(0.0, 1.0, 0.0);
        sides[SIDE_THIRD] = new SideProfile(0.0, 1.0, 1.0);
        sides[SIDE_SECOND] = new SideProfile(0.0, 1.0, 1.0);
        sides[SIDE_FOURTH] = new SideProfile(0.0, 1.0, 0.0);
        initialized = false;
    }

    /**
     * Geometry is folded in only when the other instance is initialized; labels are handled in
     * every case. Top and left keep the smaller extent via mergeMin, right and bottom the larger
     * via mergeMax.
     */
    public void merge(EdgeBounds other, boolean mergeLabels) {
        if (other.initialized) {
            if (initialized) {
                sides[SIDE_FIRST].mergeMin(other.sides[SIDE_FIRST]);
                sides[SIDE_SECOND].mergeMax(other.sides[SIDE_SECOND]);
                sides[SIDE_THIRD].mergeMax(other.sides[SIDE_THIRD]);
                sides[SIDE_FOURTH].mergeMin(other.sides[SIDE_FOURTH]);
                if (other.pathBounds != null) {
                    if (pathBounds == null) {
                        Bounds o = other.pathBounds;
                        // A new Bounds is built, so later add or translate calls on this path box
                        // leave the other instance's box untouched.
                        pathBounds = new Bounds(o.getMinX(), o.getMaxX(), o.getMinY(), o.getMaxY());
                    } else {
                        pathBounds.add(other.pathBounds);
                    }
                }
            } else {
                // While this instance still holds placeholders, the other's profiles are copied
                // rather than merged, so the unit square does not leak into the result.
                sides[SIDE_FIRST] = other.sides[SIDE_FIRST].copy();
                sides[SIDE_SECOND] = other.sides[SIDE_SECOND].copy();
                sides[SIDE_THIRD] = other.sides[SIDE_THIRD].copy();
                sides[SIDE_FOURTH] = other.sides[SIDE_FOURTH].copy();
                Bounds maybe = other.pathBounds;
                if (maybe != null) {
                    pathBounds = new Bounds(maybe.getMinX(), maybe.getMaxX(), maybe.getMinY(), maybe.getMaxY());
                }
                initialized = true;
            }
        }
        // next, merge the label model
        if (mergeLabels || sourceLabels.isEmpty() && targetLabels.isEmpty() || other.sourceLabels.isEmpty() && other.targetLabels.isEmpty()) {
            // Taken when merging labels is requested or either side has no segments at all: every
            // source and target segment of the other instance is appended.
            sourceLabels.addAll(other.getSourceLabels());
            targetLabels.addAll(other.targetLabels);
        } else {
            // Both sides have segments here. If this route's source node is the other's target
            // node, the other's source segments replace this route's; in any other case its target
            // segments replace this route's target segments.
            if (this.getSourceNode() == other.getTargetNode()) {
                sourceLabels.clear();
                sourceLabels.addAll(other.getSourceLabels());
            } else {
                targetLabels.clear();
                targetLabels.addAll(other.getTargetLabels());
            }
        }
    }

    public void setFromRect(Rect rect) {
        setRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * A width or height that is zero, negative or NaN is ignored, because the negated comparison
     * also fails for NaN. Example: (10, 20, 30, 40) gives top over x 10..40 at y 20, bottom over
     * 10..40 at y 60, right over y 20..60 at x 40, and left over 20..60 at x 10.
     */
    public void setRect(double x, double y, double width, double height) {
        if (!(width > 0.0 && height > 0.0)) {
            return;
        }
        if (initialized) {
            sides[SIDE_FIRST].extendMin(x, x + width, y);
            sides[SIDE_THIRD].extendMax(x, x + width, y + height);
            sides[SIDE_SECOND].extendMax(y, y + height, x + width);
            sides[SIDE_FOURTH].extendMin(y, y + height, x);
        } else {
            sides[SIDE_FIRST] = new SideProfile(x, x + width, y);
            sides[SIDE_THIRD] = new SideProfile(x, x + width, y + height);
            sides[SIDE_SECOND] = new SideProfile(y, y + height, x + width);
            sides[SIDE_FOURTH] = new SideProfile(y, y + height, x);
            initialized = true;
        }
    }

    /**
     * Near-degenerate shapes use their bounding rectangle; other shapes are added line by line.
     */
    void setFromShape(DoubleRect bounds) {
        // A width or height under EPSILON in absolute value takes this path instead of the corner
        // walk.
        if (isDegenerate(bounds)) {
            Rect rec = bounds.toRect();
            setRect(rec.getX(), rec.getY(), rec.getWidth(), rec.getHeight());
            return;
        }
        Distance[] vecs = bounds.getCorners();
        for (int i = 0; i < vecs.length; i++) {
            Distance curr = vecs[i];
            // The modulo wraps the last corner back to the first, so four corners give four lines
            // that close the outline.
            Distance next = vecs[(i + 1) % vecs.length];
            addLine(curr.x, curr.y, next.x, next.y);
        }
    }


    private static boolean isDegenerate(DoubleRect b) {
        return Math.abs(b.getWidth()) < EPSILON || Math.abs(b.getHeight()) < EPSILON;
    }

    /**
     * Arbitrary expansion involving both proper as well as degenerate rects.
     */
    public void addLine(double sx, double sy, double tx, double ty) {
        // leftX and rightX order the two ends by x and carry each end's y in leftY and rightY;
        // topY and bottomY order them by y, carrying x in topX and bottomX. On a tie the target
        // end counts as both left and top.
        double leftX = sx < tx ? sx : tx;
        double rightX = sx < tx ? tx : sx;
        double leftY = sx < tx ? sy : ty;
        double rightY = sx < tx ? ty : sy;
        double topY = sy < ty ? sy : ty;
        double bottomY = sy < ty ? ty : sy;
        double topX = sy < ty ? sx : tx;
        double bottomX = sy < ty ? tx : sx;
        if (!initialized) {
            // The first line replaces the placeholders instead of widening them.
            for (int i = 0; i < sides.length; i++) {
                sides[i] = new SideProfile(-Double.MAX_VALUE);
            }
            initialized = true;
        }

        // Diagonal lines merge sloped four-argument profiles. Axis-parallel lines and single
        // points instead extend each side by a range, and any zero-length range is padded by 0.5
        // on each side so it spans one unit.
        if (Math.abs(sx - tx) > EPSILON) {
            if (Math.abs(sy - ty) > EPSILON) {
                sides[SIDE_FIRST].mergeMin(new SideProfile(leftX, rightX, leftY, rightY));
                sides[SIDE_SECOND].mergeMax(new SideProfile(topY, bottomY, topX, bottomX));
                sides[SIDE_THIRD].mergeMax(new SideProfile(leftX, rightX, leftY, rightY));
                sides[SIDE_FOURTH].mergeMin(new SideProfile(topY, bottomY, topX, bottomX));
            } else {
                // Example: addLine(0, 5, 10, 5) extends top and bottom over x 0..10 at y 5, and
                // right and left over y 4.5..5.5 at x 10 and x 0.
                sides[SIDE_FIRST].extendMin(leftX, rightX, topY);
                sides[SIDE_SECOND].extendMax(topY - 0.5, bottomY + 0.5, rightX);
                sides[SIDE_THIRD].extendMax(leftX, rightX, bottomY);
                sides[SIDE_FOURTH].extendMin(topY - 0.5, bottomY + 0.5, leftX);
            }
        } else if (Math.abs(sy - ty) > EPSILON) {
            sides[SIDE_FIRST].extendMin(leftX - 0.5, rightX + 0.5, topY);
            sides[SIDE_SECOND].extendMax(topY, bottomY, rightX);
            sides[SIDE_THIRD].extendMax(leftX - 0.5, rightX + 0.5, bottomY);
            sides[SIDE_FOURTH].extendMin(topY, bottomY, leftX);
        } else {
            sides[SIDE_FIRST].extendMin(leftX - 0.5, rightX + 0.5, topY);
            sides[SIDE_SECOND].extendMax(topY - 0.5, bottomY + 0.5, rightX);
            sides[SIDE_THIRD].extendMax(leftX - 0.5, rightX + 0.5, bottomY);
            sides[SIDE_FOURTH].extendMin(topY - 0.5, bottomY + 0.5, leftX);
        }
    }

    /**
     * The top and bottom profiles' ranges can reach further left than the left profile's
     * coordinate, so all three are compared; the other three edges work the same way.
     */
    public double getLeft() {
        return Math.min(sides[SIDE_FIRST].getMin(), Math.min(sides[SIDE_THIRD].getMin(), sides[SIDE_FOURTH].getMinCoordinate()));
    }

    public double getTop() {
        return Math.min(sides[SIDE_FIRST].getMinCoordinate(), Math.min(sides[SIDE_SECOND].getMin(), sides[SIDE_FOURTH].getMin()));
    }

    public double getRight() {
        return Math.max(sides[SIDE_FIRST].getMax(), Math.max(sides[SIDE_THIRD].getMax(), sides[SIDE_SECOND].getMaxCoordinate()));
    }

    public double getBottom() {
        return Math.max(sides[SIDE_SECOND].getMax(), Math.max(sides[SIDE_THIRD].getMaxCoordinate(), sides[SIDE_FOURTH].getMax()));
    }

    /** The horizontal stretch the port strategies route around. */
    NodeBox getNodeBox() {
        return new NodeBox(getLeft(), getRight());
    }

    public double getSpacingX() {
        return spacingX;
    }

    public void setSpacingX(double spacingX) {
        this.spacingX = spacingX;
    }

    public double getSpacingY() {
        return spacingY;
    }

    public void setSpacingY(double spacingY) {
        this.spacingY = spacingY;
    }


    public NodeIterator getNodeCursor() {
        return nodes.newCursor();
    }

    /**
     * The first node's box from nodeBoxOf starts pathBounds. Later nodes widen it by their
     * getNodeRect rectangle, passed as minX, maxX, minY, maxY.
     */
    public void addNode(Node node, LayoutGraph graph) {
        nodes.add(node);
        if (pathBounds == null) {
            pathBounds = new Bounds(graph.nodeBoxOf(node));
        } else {
            Rect myBox = graph.getNodeRect(node);
            pathBounds.include(myBox.getX(), myBox.getX() + myBox.getWidth(), myBox.getY(), myBox.getY() + myBox.getHeight());
        }
    }

    public ArcIterator getEdgeCursor() {
        return edges.listCursor();
    }

    public void addEdge(Arc edge) {
        edges.add(edge);
    }

    /**
     * Returns the live list, not a copy; merge appends another instance's segments through this
     * getter.
     */
    public List<RouteSegment> getSourceLabels() {
        return sourceLabels;
    }

    public List<RouteSegment> getTargetLabels() {
        return targetLabels;
    }

    /** The path's end segments, the source side's first. */
    public List<RouteSegment> getSegments() {
        // Built fresh on each call, so adding or removing entries in the result leaves the two
        // label lists unchanged.
        List<RouteSegment> segments = new ArrayList<>(sourceLabels);
        segments.addAll(targetLabels);
        return segments;
    }

    /**
     * Index with the SIDE_ constants; any value outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public SideProfile getSide(int index) {
        return sides[index];
    }

    public double getMinX() {
        return getLeft();
    }

    public double getMinY() {
        return getTop();
    }

    public double getWidth() {
        return getRight() - getLeft();
    }

    public double getHeight() {
        return getBottom() - getTop();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Moves the sides, the contained nodes, edge points and labels by the given offset.
     *
     * @param dX
     * @param dY
     */
    public void translate(double dX, double dY) {
        // Before any geometry is set, nothing moves here, not even the registered nodes, edges or
        // segments.
        if (initialized) {
            // Top and bottom profiles span x and sit at a y coordinate, while left and right do
            // the reverse, so dX and dY swap roles between the two pairs.
            sides[SIDE_FIRST].shiftRange(dX);
            sides[SIDE_FIRST].shiftCoordinate(dY);
            sides[SIDE_SECOND].shiftRange(dY);
            sides[SIDE_SECOND].shiftCoordinate(dX);
            sides[SIDE_THIRD].shiftRange(dX);
            sides[SIDE_THIRD].shiftCoordinate(dY);
            sides[SIDE_FOURTH].shiftRange(dY);
            sides[SIDE_FOURTH].shiftCoordinate(dX);
            NodeIterator ni = getNodeCursor();
            while (ni.ok()) {
                Node n = ni.node();
                // Node and edge positions live in their own graph, so moving them here changes the
                // layout itself, and calling translate twice moves them twice.
                LayoutGraph lg = (LayoutGraph)n.getGraph();
                NodeLayout l = lg.nodeBoxOf(n);
                l.setLocation(l.getX() + dX, l.getY() + dY);
                ni.next();
            }
            ArcIterator ai = getEdgeCursor();
            while (ai.ok()) {
                Arc a = ai.arc();
                LayoutGraph lg = (LayoutGraph)a.getGraph();
                Polyline pl = lg.getEdgePoints(a);
                for (int i = 0; i < pl.pointCount(); i += 1) {
                    Distance d = pl.getPoint(i);
                    pl.setPoint(i, d.getX() + dX, d.getY() + dY);
                }
                ai.next();
            }
            for (RouteSegment rs : sourceLabels) {
                rs.setX(rs.getX() + dX);
                rs.setY(rs.getY() + dY);
            }
            for (RouteSegment rs : targetLabels) {
                rs.setX(rs.getX() + dX);
                rs.setY(rs.getY() + dY);
            }
            if (pathBounds != null) {
                pathBounds.translate(dX, dY);
            }
        }
    }

    /**
     * Null when there are no source segments; otherwise the source node of the first segment's
     * edge.
     */
    public Node getSourceNode() {
        return sourceLabels.isEmpty() ? null : sourceLabels.get(0).getEdge().source();
    }

    public Node getTargetNode() {
        return targetLabels.isEmpty() ? null : targetLabels.get(0).getEdge().target();
    }

    public double getCenterX() {
        return 0.5 * (getLeft() + getRight());
    }

    public double getCenterY() {
        return 0.5 * (getTop() + getBottom());
    }

    public Bounds getPathBounds() {
        return pathBounds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
