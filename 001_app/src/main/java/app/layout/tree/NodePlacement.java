package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * The placement of a subtree while the tree layouter works bottom up: the nodes and arcs placed so
 * far, their bounds, the four border lines of their outline, and the connector, the point where the
 * arc from the parent ends, with the points that lead from the root's port out to it.
 * <p>
 * Moving a placement moves its nodes and the bends of its arcs at once; merging a child's placement
 * into its parent's takes its nodes, arcs and outline over.
 */
public class NodePlacement {
    /** The directions of the border lines and the connector. */
    public static final byte NORTH = 0;
    public static final byte EAST = 1;
    public static final byte SOUTH = 2;
    public static final byte WEST = 3;
    public static final byte NONE = -1;

    private final LayoutGraph graph;
    private final Node node;
    private final Set nodes = new LinkedHashSet();
    private final Set arcs = new LinkedHashSet();
    private double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
    /** north: least y over x; east: largest x over y; south: largest y over x; west: least x over y */
    private final BorderLine[] lines = {new BorderLine(), new BorderLine(), new BorderLine(), new BorderLine()};
    private double connectorX, connectorY;
    private byte connectorDirection = NONE;
    private final List targetPoints = new ArrayList();

    /**
     * The placement of the node alone: its box, and the connector at the port of its incoming arc
     * (its center without one).
     */
    public NodePlacement(LayoutGraph graph, Node node) {
        this.graph = graph;
        this.node = node;
        nodes.add(node);
        addBounds(graph.getNodeX(node), graph.getNodeY(node), graph.getNodeWidth(node), graph.getNodeHeight(node));
        Distance port = node.getFirstIn() == null ? graph.getCenter(node) : graph.computeTargetAnchor(node.getFirstIn());
        connectorX = port.getX();
        connectorY = port.getY();
    }

    public LayoutGraph getGraph() {
        return graph;
    }

    /**
     * The root of the subtree.
     */
    public Node getNode() {
        return node;
    }

    public Rectangle2D getBounds() {
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * The box of the root node.
     */
    public Rectangle2D getNodeBounds() {
        return new Rectangle2D.Double(graph.getNodeX(node), graph.getNodeY(node), graph.getNodeWidth(node), graph.getNodeHeight(node));
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getWidth() {
        return maxX - minX;
    }

    public double getHeight() {
        return maxY - minY;
    }

    /**
     * The border line of the side (NORTH, EAST, SOUTH or WEST); the placement's own, so it changes
     * as the placement does.
     */
    public BorderLine getBorderLine(int direction) {
        return lines[direction];
    }

    public double getConnectorX() {
        return connectorX;
    }

    public double getConnectorY() {
        return connectorY;
    }

    /**
     * The side the arc from the parent comes from, NONE before a placer decides it.
     */
    public byte getConnectorDirection() {
        return connectorDirection;
    }

    public void setConnectorDirection(byte direction) {
        this.connectorDirection = direction;
    }

    /**
     * Puts the connector at the point, before any target point is added (the root's port has
     * moved).
     */
    public void setConnector(double x, double y) {
        if (!targetPoints.isEmpty())
            throw new IllegalStateException("The connector has been led on already");
        connectorX = x;
        connectorY = y;
    }

    /**
     * The points from the root's port out to the connector, in that order.
     */
    public List getTargetPoints() {
        return new ArrayList(targetPoints);
    }

    /**
     * Moves the nodes, the bends of the arcs, the outline and the connector.
     */
    public void move(double dx, double dy) {
        if (dx == 0 && dy == 0)
            return;
        for (Iterator it = nodes.iterator(); it.hasNext(); )
            graph.moveNode((Node) it.next(), dx, dy);
        for (Iterator it = arcs.iterator(); it.hasNext(); ) {
            Arc a = (Arc) it.next();
            List bends = graph.getEdgePath(a).getPoints();
            List moved = new ArrayList(bends.size());
            for (int k = 0; k < bends.size(); k++)
                moved.add(((Distance) bends.get(k)).moveBy(dx, dy));
            graph.setEdgeBends(a, new RouteQuery(moved));
        }
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        lines[NORTH].move(dx, dy);
        lines[SOUTH].move(dx, dy);
        lines[EAST].move(dy, dx);
        lines[WEST].move(dy, dx);
        connectorX += dx;
        connectorY += dy;
        for (int i = 0; i < targetPoints.size(); i++)
            targetPoints.set(i, ((Distance) targetPoints.get(i)).moveBy(dx, dy));
    }

    /**
     * Takes the other placement's nodes, arcs and outline over (a node or arc both hold counts
     * once); the connector stays this one's.
     */
    public void mergeWith(NodePlacement other) {
        nodes.addAll(other.nodes);
        arcs.addAll(other.arcs);
        minX = Math.min(minX, other.minX);
        minY = Math.min(minY, other.minY);
        maxX = Math.max(maxX, other.maxX);
        maxY = Math.max(maxY, other.maxY);
        lines[NORTH].mergeWith(other.lines[NORTH], false);
        lines[SOUTH].mergeWith(other.lines[SOUTH], true);
        lines[EAST].mergeWith(other.lines[EAST], true);
        lines[WEST].mergeWith(other.lines[WEST], false);
    }

    /**
     * Adds a box to the outline.
     */
    public void addBounds(double x, double y, double width, double height) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x + width);
        maxY = Math.max(maxY, y + height);
        double w = Math.max(width, 1e-6), h = Math.max(height, 1e-6);
        lines[NORTH].add(x, x + w, y, false);
        lines[SOUTH].add(x, x + w, y + height, true);
        lines[WEST].add(y, y + h, x, false);
        lines[EAST].add(y, y + h, x + width, true);
    }

    /**
     * Adds the segment from (x1, y1) to (x2, y2) to the outline.
     */
    public void addLineSegment(double x1, double y1, double x2, double y2) {
        addBounds(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Leads the connector on to the point; the way there joins the outline.
     */
    public void addTargetPoint(double x, double y) {
        addLineSegment(connectorX, connectorY, x, y);
        targetPoints.add(new Distance(x, y));
        connectorX = x;
        connectorY = y;
    }

    /**
     * Sets the connector's direction from the side its last leg points to; the legs are part of the
     * outline already.
     */
    public void updateConnectorShape() {
        if (targetPoints.isEmpty())
            return;
        Distance last = (Distance) targetPoints.get(targetPoints.size() - 1);
        Distance before = targetPoints.size() > 1 ? (Distance) targetPoints.get(targetPoints.size() - 2)
            : (node.getFirstIn() == null ? graph.getCenter(node) : graph.computeTargetAnchor(node.getFirstIn()));
        double dx = last.getX() - before.getX(), dy = last.getY() - before.getY();
        if (Math.abs(dy) >= Math.abs(dx) && dy != 0)
            connectorDirection = dy < 0 ? NORTH : SOUTH;
        else if (dx != 0)
            connectorDirection = dx < 0 ? WEST : EAST;
    }

    /**
     * Routes the arc from the parent into this subtree: its bends are the given points (from the
     * parent's side) followed by the way from the connector back to the root's port. The arc
     * becomes part of this placement, and its route part of the outline.
     */
    public void routeIn(Arc arc, List bends) {
        List points = new ArrayList(bends);
        for (int i = targetPoints.size() - 1; i >= 0; i--)
            points.add(targetPoints.get(i));
        graph.setEdgeBends(arc, new RouteQuery(points));
        Distance last = graph.computeSourceAnchor(arc);
        for (int i = 0; i < points.size(); i++) {
            Distance p = (Distance) points.get(i);
            addLineSegment(last.getX(), last.getY(), p.getX(), p.getY());
            last = p;
        }
        arcs.add(arc);
    }

    /**
     * Takes the arc (with its bends as they are) into this placement, so that it moves with it.
     */
    public void addArc(Arc arc) {
        arcs.add(arc);
        List bends = graph.getEdgePath(arc).getPoints();
        for (int i = 0; i < bends.size(); i++) {
            Distance p = (Distance) bends.get(i);
            addBounds(p.getX(), p.getY(), 0, 0);
        }
    }

    /**
     * Replaces the bounds by the box given (the outline takes the box in).
     */
    public void setBounds(double x, double y, double width, double height) {
        minX = x;
        minY = y;
        maxX = x + width;
        maxY = y + height;
        addBounds(x, y, width, height);
    }

    public String toString() {
        return "NodePlacement[" + node + " " + getBounds() + " connector (" + connectorX + ", " + connectorY + ")]";
    }
}
