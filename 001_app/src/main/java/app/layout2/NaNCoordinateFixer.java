package app.layout2;

import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.geom.Distance;
import app.geom.PathPointCursor;
import app.geom.RouteQuery;

/**
 * Removes nodes with <code>NaN</code> coordinates and edges with <code>NaN</code> bend
 * coordinates through a {@link RouteBuilder} before delegating to the held coreLayouter.
 */
public class NaNCoordinateFixer extends DelegatingLayouter {

    /**
     * Creates a new instance with no coreLayouter.
     */
    public NaNCoordinateFixer() {
        super();
    }

    /**
     * Returns <code>canLayoutCore(graph)</code>.
     *
     * @see DelegatingLayouter#canLayoutCore(app.layout2.LayoutGraph)
     */
    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    /**
     * Removes all nodes with a <code>NaN</code> coordinate and all edges with a <code>NaN</code>
     * bend coordinate, delegates to <code>layoutCore(graph)</code> and finally calls
     * <code>reduceGraph()</code> on the route builder.
     *
     * @see DelegatingLayouter#layoutCore(app.layout2.LayoutGraph)
     */
    public void doLayout(LayoutGraph graph) {
        // All removals go through this builder, and reduceGraph is called on it after the core
        // layout.
        final RouteBuilder fr = new RouteBuilder(graph);

        Node node;
        boolean flag;
        Distance bend;
        RouteQuery poly;
        Arc edge;
        PathPointCursor pc;

        // remove nodes with NaN coordinates
        for (NodeIterator n = graph.nodeCursor(); n.hasCurrent(); n.next()) {
            node = n.getFirst();
            // A NaN in either coordinate marks the node; infinite coordinates are kept.
            bend = graph.getNodePosition(node);
            if (Double.isNaN(bend.getX()) || Double.isNaN(bend.getY())) {
                fr.removeNode(node);
            }
        }

        // check bend coordinates of every edge
        for (ArcIterator e = graph.edgeCursor(); e.hasCurrent(); e.next()) {
            edge = e.getNode();
            poly = graph.getEdgeRoute(edge);

            for (pc = poly.cursor(); pc.hasCurrent(); pc.next()) {
                bend = pc.getCurrent();
                flag = Double.isNaN(bend.getX());
                try {
                    if (flag || Double.isNaN(bend.getY())) {
                        // One NaN bend is enough, and break stops checking the rest of this edge's
                        // bends.
                        fr.deleteEdge(edge);
                        break;
                    }
                } catch (IllegalArgumentException e1) {
                    throw e1;
                }
            }
        }
        // The core layouter sees only the graph without the removed nodes and edges.
        layoutCore(graph);
        // Skipped if layoutCore throws.
        fr.reduceGraph();
    }
}
