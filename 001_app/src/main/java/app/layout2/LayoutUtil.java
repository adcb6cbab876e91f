package app.layout2;

import app.geom.DoubleRect;

/**
 * Checks shared by the layouters.
 */
public final class LayoutUtil {
    private LayoutUtil() {
    }

    /**
     * A box is invalid when a coordinate or its up vector is not a finite number, or its size is
     * negative.
     */
    public static boolean isInvalid(DoubleRect box) {
        return !finite(box.getAnchorX()) || !finite(box.getAnchorY()) || !finite(box.getUpX()) || !finite(box.getUpY())
            || !(box.getWidth() >= 0) || !(box.getHeight() >= 0);
    }

    /**
     * Turns a box whose text would stand upside down (its up vector pointing down) half round
     * about its center.
     */
    public static void flip(DoubleRect box) {
        if (box.getUpY() > 0) {
            app.geom.Distance center = box.getCenter();
            box.setUpVector(-box.getUpX(), -box.getUpY());
            box.setCenter(center);
        }
    }

    /**
     * Whether every segment of the routes of the arcs the filter takes (all with none) runs
     * horizontally or vertically.
     */
    public static boolean isOrthogonal(LayoutGraph graph, app.graph.Attributes filter) {
        for (app.graph.ArcIterator it = graph.arcs(); it.hasCurrent(); it.next())
            if (filter == null || filter.getBool(it.arc()))
                for (app.geom.PathCursor s = graph.getEdgeRoute(it.arc()).segmentCursor(); s.hasCurrent(); s.next())
                    if (Math.abs(s.getCurrent().getDx()) > 1e-3 && Math.abs(s.getCurrent().getDy()) > 1e-3)
                        return false;
        return true;
    }

    private static boolean finite(double d) {
        return !Double.isNaN(d) && !Double.isInfinite(d);
    }

    /**
     * Refuses a graph a layouter cannot read: null, or one with a node whose box has a coordinate
     * or size that is not a finite number.
     */
    public static void checkGraph(LayoutGraph graph) {
        if (graph == null)
            throw new IllegalArgumentException("graph is null");
        for (app.graph.NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            NodeLayout box = graph.getNodeBox(c.getFirst());
            if (!finite(box.getX()) || !finite(box.getY()) || !finite(box.getWidth()) || !finite(box.getHeight()))
                throw new IllegalArgumentException("Node " + c.getFirst() + " has an invalid box");
        }
    }

    /**
     * Removes the bends of every edge of the graph and moves its ends to the node centers.
     */
    public static void clearBends(LayoutGraph graph) {
        for (app.graph.ArcIterator c = graph.edges(); c.hasCurrent(); c.next())
            resetPath(graph, c.edge());
    }

    /**
     * Removes the group nodes (by the graph's nesting, {@link app.layout2.routing.GroupingTree})
     * that hold no node.
     */
    public static void removeEmptyGroups(LayoutGraph graph) {
        app.layout2.routing.GroupingTree tree = new app.layout2.routing.GroupingTree(graph);
        java.util.List empty = new java.util.ArrayList();
        for (app.graph.NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            if (tree.isGroupNode(c.node()) && tree.childrenOf(c.node()).isEmpty())
                empty.add(c.node());
        for (int i = 0; i < empty.size(); i++)
            graph.removeNode((app.graph.Node) empty.get(i));
    }

    /**
     * Removes the bends of one edge and moves its ends to the node centers.
     */
    public static void resetPath(LayoutGraph graph, app.graph.Arc edge) {
        Polyline path = graph.getEdgePoints(edge);
        path.clear();
        path.setStart(new app.geom.Distance(0, 0));
        path.setEnd(new app.geom.Distance(0, 0));
    }

    /**
     * Turns the path around, for an edge that is being reversed: bends in the opposite order and
     * the two end points swapped.
     */
    public static void reversePath(Polyline path) {
        int n = path.size();
        app.geom.Distance[] points = new app.geom.Distance[n];
        for (int i = 0; i < n; i++)
            points[i] = path.getPoint(i);
        for (int i = 0; i < n; i++)
            path.setPoint(i, points[n - 1 - i].getX(), points[n - 1 - i].getY());
        app.geom.Distance start = path.getStart();
        path.setStart(path.getEnd());
        path.setEnd(start);
    }

    /**
     * The node's box as a rectangle.
     */
    public static java.awt.geom.Rectangle2D getBounds(LayoutGraph graph, app.graph.Node node) {
        NodeLayout box = graph.getNodeBox(node);
        return new java.awt.geom.Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }

    /**
     * The box around the boxes of the nodes.
     */
    public static java.awt.geom.Rectangle2D boundsOf(LayoutGraph graph, app.graph.NodeIterator nodes) {
        return boundsOf(graph, nodes, null, false, false, false);
    }

    /**
     * The box around the boxes of the nodes and the bends of the edges (none with null), taking in
     * where asked the boxes of the nodes' labels, of the edges' labels, and the edges' end points.
     * Width and height are -1 when there is nothing to hold.
     */
    public static java.awt.geom.Rectangle2D boundsOf(LayoutGraph graph, app.graph.NodeIterator nodes, app.graph.ArcIterator edges,
            boolean nodeLabels, boolean edgeLabels, boolean endPoints) {
        java.awt.geom.Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double(0, 0, -1, -1);
        for (; nodes.hasCurrent(); nodes.next()) {
            add(r, getBounds(graph, nodes.node()));
            if (nodeLabels)
                for (LabelOwner label : graph.getChildNodes(nodes.node()))
                    add(r, label.getLabelBounds());
        }
        for (; edges != null && edges.hasCurrent(); edges.next()) {
            Polyline path = graph.getEdgePoints(edges.arc());
            for (int i = 0; i < path.size(); i++)
                add(r, new java.awt.geom.Rectangle2D.Double(path.getPoint(i).getX(), path.getPoint(i).getY(), 0, 0));
            if (endPoints)
                for (app.geom.Distance p : new app.geom.Distance[] {graph.getSourcePointAbs(edges.arc()), graph.getTargetPointAbs(edges.arc())})
                    add(r, new java.awt.geom.Rectangle2D.Double(p.getX(), p.getY(), 0, 0));
            if (edgeLabels)
                for (LabelOwner label : graph.getEdgeArray(edges.arc()))
                    add(r, label.getLabelBounds());
        }
        return r;
    }

    private static void add(java.awt.geom.Rectangle2D.Double r, app.geom.Rect box) {
        add(r, new java.awt.geom.Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight()));
    }

    private static void add(java.awt.geom.Rectangle2D.Double r, java.awt.geom.Rectangle2D box) {
        if (r.width < 0)
            r.setRect(box);
        else
            r.add(box);
    }

    /**
     * Moves the nodes, and the bends of the edges between two of them, by (dx, dy).
     */
    public static void translate(LayoutGraph graph, app.graph.NodeIterator nodes, double dx, double dy) {
        java.util.Set moved = new java.util.LinkedHashSet();
        for (; nodes.hasCurrent(); nodes.next())
            moved.add(nodes.node());
        for (Object o : moved) {
            app.graph.Node n = (app.graph.Node) o;
            graph.setLocation(n, graph.getNodeX(n) + dx, graph.getNodeY(n) + dy);
            for (app.graph.ArcIterator a = n.outEdges(); a.hasCurrent(); a.next())
                if (moved.contains(a.edge().getTarget())) {
                    Polyline path = graph.getEdgePoints(a.edge());
                    for (int i = 0; i < path.size(); i++)
                        path.setPoint(i, path.getPoint(i).getX() + dx, path.getPoint(i).getY() + dy);
                }
        }
    }

    /**
     * Packs the rectangles into rows, in their order, so that the whole is about ratio times as wide
     * as high: each rectangle gets its place (x and y set), and bounds the box of all, from (0, 0).
     * Within the widest row the shorter rows start at the left (fill style 1), end at the right (3),
     * stand in the middle (2) or spread their rectangles over the width (4).
     */
    public static void arrange(java.awt.geom.Rectangle2D.Double[] rects, java.awt.geom.Rectangle2D bounds, double ratio, byte fillStyle) {
        double area = 0, widest = 0;
        for (int i = 0; i < rects.length; i++) {
            area += rects[i].width * rects[i].height;
            widest = Math.max(widest, rects[i].width);
        }
        double width = Math.max(widest, Math.sqrt(area * ratio));
        java.util.List rows = new java.util.ArrayList();
        java.util.List row = new java.util.ArrayList();
        double x = 0;
        for (int i = 0; i < rects.length; i++) {
            if (!row.isEmpty() && x + rects[i].width > width) {
                rows.add(row);
                row = new java.util.ArrayList();
                x = 0;
            }
            row.add(rects[i]);
            x += rects[i].width;
        }
        if (!row.isEmpty())
            rows.add(row);
        double maxWidth = 0;
        for (int r = 0; r < rows.size(); r++) {
            double w = 0;
            for (int i = 0; i < ((java.util.List) rows.get(r)).size(); i++)
                w += ((java.awt.geom.Rectangle2D.Double) ((java.util.List) rows.get(r)).get(i)).width;
            maxWidth = Math.max(maxWidth, w);
        }
        double y = 0;
        for (int r = 0; r < rows.size(); r++) {
            java.util.List cells = (java.util.List) rows.get(r);
            double w = 0, h = 0;
            for (int i = 0; i < cells.size(); i++) {
                w += ((java.awt.geom.Rectangle2D.Double) cells.get(i)).width;
                h = Math.max(h, ((java.awt.geom.Rectangle2D.Double) cells.get(i)).height);
            }
            double free = maxWidth - w;
            double start = fillStyle == 3 ? free : fillStyle == 2 ? free / 2 : 0;
            double gap = fillStyle == 4 && cells.size() > 1 ? free / (cells.size() - 1) : 0;
            double cx = start;
            for (int i = 0; i < cells.size(); i++) {
                java.awt.geom.Rectangle2D.Double c = (java.awt.geom.Rectangle2D.Double) cells.get(i);
                c.x = cx;
                c.y = y;
                cx += c.width + gap;
            }
            y += h;
        }
        bounds.setFrame(0, 0, maxWidth, y);
    }

    /**
     * Gives the graph the layout: each node the box, each edge the points and end offsets the
     * layout holds for it.
     */
    public static void update(LayoutGraph graph, DrawableSource layout) {
        for (app.graph.NodeIterator it = graph.nodes(); it.hasNext(); it.next()) {
            NodeLayout from = layout.nodeBoxOf(it.node());
            NodeLayout to = graph.nodeBoxOf(it.node());
            to.setLocation(from.getX(), from.getY());
            to.setSize(from.getWidth(), from.getHeight());
        }
        for (app.graph.ArcIterator it = graph.edges(); it.hasNext(); it.next()) {
            Polyline from = layout.edgePointsOf(it.arc());
            Polyline to = graph.edgePointsOf(it.arc());
            to.clear();
            for (int i = 0; i < from.pointCount(); i++)
                to.addPoint(from.getPoint(i).x, from.getPoint(i).y);
            to.setStart(from.getStart());
            to.setEnd(from.getEnd());
        }
    }
}
