package mirira;

import app.geom.Distance;
import app.geom.PathCursor;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

/**
 * The partial layout: the nodes marked partial (graph attribute {@link #NODE_PARTIAL_KEY}) are
 * put into the drawing of the others, which keep their coordinates. Each goes, one after the
 * other (first those with the most neighbours placed already), to a free place near the middle
 * of its placed neighbours (or of the drawing), at least the node distance away from
 * every placed node and off the routes of the fixed edges. Then the edges at partial nodes and those marked partial
 * ({@link #EDGE_PARTIAL_KEY}) are routed in the style of the rest of the drawing
 * ({@link PartialLayout}: orthogonal, octilinear or straight).
 */
public class Delegate implements CoreLayouter {
    public static final Object NODE_PARTIAL_KEY = "mirira.Delegate.NODE_PARTIAL_KEY";
    public static final Object EDGE_PARTIAL_KEY = "mirira.Delegate.EDGE_PARTIAL_KEY";
    private static final Object ROUTE_EDGE_KEY = "mirira.Delegate.ROUTE_EDGE_KEY";

    /**
     * The distance kept between nodes, and the step of the grid of places.
     */
    private static final double NODE_DISTANCE = 20;

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        Attributes partialNodes = graph.getAttribute(NODE_PARTIAL_KEY);
        Attributes partialEdges = graph.getAttribute(EDGE_PARTIAL_KEY);
        EdgeList placed = new EdgeList(), waiting = new EdgeList(), fixedSegments = new EdgeList();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            (partialNodes != null && partialNodes.getBool(it.node()) ? waiting : placed).add(it.node());
        for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next())
            if (placed.contains(it.arc().getSource()) && placed.contains(it.arc().getTarget())
                    && (partialEdges == null || !partialEdges.getBool(it.arc())))
                for (PathCursor c = graph.getEdgeRoute(it.arc()).segmentCursor(); c.hasCurrent(); c.next()) {
                    // pieces no longer than the node distance, so a slanted segment blocks no more
                    // than a strip along it
                    Distance from = c.getCurrent().getStart();
                    double dx = c.getCurrent().getDx(), dy = c.getCurrent().getDy();
                    int pieces = Math.max(1, (int) Math.ceil(c.getCurrent().length() / NODE_DISTANCE));
                    for (int k = 0; k < pieces; k++)
                        fixedSegments.add(new Rect(new Distance(from.x + dx * k / pieces, from.y + dy * k / pieces),
                            new Distance(from.x + dx * (k + 1) / pieces, from.y + dy * (k + 1) / pieces)));
                }
        while (!waiting.isEmpty()) {
            Node next = (Node) waiting.get(0);
            for (int i = 1; i < waiting.size(); i++)
                if (placedNeighbours((Node) waiting.get(i), placed) > placedNeighbours(next, placed))
                    next = (Node) waiting.get(i);
            place(graph, next, placed, fixedSegments);
            waiting.remove(next);
            placed.add(next);
        }

        CapacityMap route = graph.newCapacityMap();
        for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next()) {
            Arc a = it.arc();
            route.setBool(a, partialEdges != null && partialEdges.getBool(a)
                || partialNodes != null && (partialNodes.getBool(a.getSource()) || partialNodes.getBool(a.getTarget())));
        }
        graph.setAttribute(ROUTE_EDGE_KEY, route);
        RoutingGraph context = new RoutingGraph(graph, ROUTE_EDGE_KEY);
        PartialLayout router = new PartialLayout();
        router.applyStyle(context);
        router.routeEdges(context, route);
        graph.removeAttribute(ROUTE_EDGE_KEY);
        graph.disposeCapacityMap(route);
    }

    private static int placedNeighbours(Node node, EdgeList placed) {
        int count = 0;
        for (ArcIterator it = node.edges(); it.hasCurrent(); it.next())
            if (placed.contains(it.arc().opposite(node)))
                count++;
        return count;
    }

    /**
     * Moves the node's center to the first free point of the grid (its step the node distance)
     * found ring by ring around its wish: the middle of its placed neighbours, else of the placed
     * nodes, else where it is.
     */
    private void place(LayoutGraph graph, Node node, EdgeList placed, EdgeList fixedSegments) {
        double sx = 0, sy = 0;
        int n = 0;
        for (ArcIterator it = node.edges(); it.hasCurrent(); it.next())
            if (placed.contains(it.arc().opposite(node))) {
                Distance c = graph.getCenter(it.arc().opposite(node));
                sx += c.x;
                sy += c.y;
                n++;
            }
        QuadCell free = new QuadCell();
        for (int i = 0; i < placed.size(); i++) {
            Rect r = graph.getNodeBounds((Node) placed.get(i));
            free.edges.add(r);
            if (n == 0) {
                sx += r.getCenterX() / placed.size();
                sy += r.getCenterY() / placed.size();
            }
        }
        free.edges.addAll(fixedSegments);
        Distance wish = n > 0 ? new Distance(sx / n, sy / n) : placed.isEmpty() ? graph.getCenter(node) : new Distance(sx, sy);
        Rect box = graph.getNodeBounds(node);
        double step = NODE_DISTANCE;
        free.insert(new Rect(0, 0, box.getWidth() + 2 * step, box.getHeight() + 2 * step), step);
        long cx = Math.round(wish.x / step), cy = Math.round(wish.y / step);
        for (long ring = 0; ; ring++)
            for (long dx = -ring; dx <= ring; dx++)
                for (long dy = -ring; dy <= ring; dy++)
                    if (Math.max(Math.abs(dx), Math.abs(dy)) == ring && free.isClear(new Distance(cx + dx, cy + dy))) {
                        graph.setCenter(node, (cx + dx) * step, (cy + dy) * step);
                        return;
                    }
    }
}
