package app.layout.chart;

import app.graph.Node;
import app.layout2.LayoutGraph;
import java.awt.geom.Rectangle2D;

/**
 * Box around a RouteSegment which can be turned into a node of a layout
 * graph.
 *
 */
class NodeBox {

    /**
     * The minimum size of the box (in both dimensions).
     */
    static final double MIN_SIZE = 4;

    private final boolean horizontal;

    private final double length;

    private final RouteSegment segment;

    private final Rectangle2D bounds;

    private final boolean fixed;

    private Node node;

    /**
     * Creates a new, non-fixed NodeBox corresponding to a RouteSegment.
     *
     * @param section
     *            RouteSegment for which we create a NodeBox
     */
    NodeBox(RouteSegment section) {
        this(section, false, null);
    }

    /**
     * Creates a new NodeBox corresponding to a RouteSegment.
     *
     * @param section
     *            RouteSegment for which we create a NodeBox
     * @param fixed
     *            Flag for fixed status.
     * @param bounds
     *            Optional pre-computed bounds of the segment.
     */
    NodeBox(RouteSegment section, boolean fixed, Rectangle2D bounds) {
        /*
         * For making sure that the box will only extend to the right and up
         * (not to the left or down)
         */

        this.segment = normalize(section);
        // Length is the Euclidean distance between the end points, which reversing them does not
        // change.
        this.length = section.getStart().distanceTo(section.getEnd());

        this.bounds = bounds != null ? bounds : new Rectangle2D.Double(Math.min(section.getStartX(), section.getEndX()),
                Math.min(section.getStartY(), section.getEndY()), Math.abs(section.getEndX() - section.getStartX()),
                Math.abs(section.getEndY() - section.getStartY()));
        this.fixed = fixed;

        // Taken from the section as passed in. Only a segment with exactly equal y values counts
        // as horizontal, so diagonal segments are treated as not horizontal.
        this.horizontal = section.getStartY() == section.getEndY();
    }

    /**
     * Tells if this box is horizontal.
     *
     * @return true if horizontal
     */
    boolean isHorizontal() {
        return this.horizontal;
    }

    /**
     * Returns the RouteSegment underlying this box.
     *
     * @return RouteSegment underlying this box
     */
    RouteSegment getSegment() {
        return this.segment;
    }

    /**
     * Returns the Rectangle2D approximated by the segment underlying this box.
     *
     * @return Rectangle2D approximated by the segment underlying this box
     */
    Rectangle2D getBounds() {
        return this.bounds;
    }

    /**
     * Returns the length of this box.
     *
     * @return length of this box
     */
    double getLength() {
        return this.length;
    }

    /**
     * Returns the coordinate of the start point of this box.
     *
     * @return the coordinate of the start point of this box
     */
    double getStartCoordinate() {
        // Returns the coordinate that is constant along the segment: y for a horizontal box, x
        // otherwise.
        return this.horizontal ? this.segment.getStartY()
                : this.segment.getStartX();
    }

    /**
     * Tells if this box is fixed in position.
     *
     * @return true for fixed status
     */
    boolean isFixed() {
        return this.fixed;
    }

    /**
     * Creates a new node for this box into a Graph, unless it already has one.
     *
     * @param graph
     *            The Graph where to place the Node of this box
     */
    void placeNode(LayoutGraph graph) {
        // A box gets at most one node. Later calls keep the first node and ignore the graph
        // argument.
        if (this.node != null)
            return;

        double width = Math.abs(this.segment.getEndX() - this.segment.getStartX());
        double height = Math.abs(this.segment.getEndY() - this.segment.getStartY());
        double x = Math.min(this.segment.getStartX(), this.segment.getEndX());
        double y = Math.min(this.segment.getStartY(), this.segment.getEndY());

        // Padding is split evenly on both sides. For example, width 1 becomes 4 and x moves left
        // by 1.5.
        if (width < MIN_SIZE) {
            x -= (MIN_SIZE - width) / 2;
            width = MIN_SIZE;
        }

        if (height < MIN_SIZE) {
            y -= (MIN_SIZE - height) / 2;
            height = MIN_SIZE;
        }

        this.node = graph.createNode();
        graph.setNodeLocation(this.node, width, height);
        graph.setNodeSizeXY(this.node, x, y);
    }

    /**
     * Returns the node associated with this box.
     *
     * @return the node associated with this box
     */
    Node getNode() {
        return this.node;
    }

    /*
     * This method returns the segment if it starts from a point which is
     * characterized by a smaller x (or y, in case the x coordinates coincide),
     * and a new segment with reversed points otherwise (a kind of
     * normalization).
     */
    static RouteSegment normalize(RouteSegment s) {
        // Orders end points by x, then by y. A segment from (5,2) to (1,2) becomes (1,2)-(5,2),
        // and a zero-length segment is returned unchanged.
        if (s.getStartX() < s.getEndX())
            return s;
        else if (s.getStartX() > s.getEndX())
            return new RouteSegment(s.getEnd(), s.getStart());

        if (s.getStartY() <= s.getEndY())
            return s;

        return new RouteSegment(s.getEnd(), s.getStart());
    }

}
