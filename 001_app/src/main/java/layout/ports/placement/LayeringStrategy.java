package layout.ports.placement;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * The distances between neighbouring nodes of the rows: {@link #layer} works them out for the
 * rows, {@link #weight} gives one, {@link #process} is called when they are no longer needed
 * ({@link SeparationConstraint}, {@link BusDistanceCalculator}).
 */
public interface LayeringStrategy {

    /**
     * Performs the layer assignment.
     *
     * @param graph   the graph to layer.
     * @param rows    the <i>Rows</i> describing the assignment of nodes to layers.
     * @param context the provider of edge information
     */
    public void layer(LayoutGraph graph, Rows rows, final NodeEdgeInfoProvider context);

    /**
     * @param graph   the graph.
     * @param rows    the <i>Rows</i> describing the assignment of nodes to layers.
     * @param context the provider of edge information
     */
    public void process(LayoutGraph graph, Rows rows, final NodeEdgeInfoProvider context);

    /**
     * Returns a weight for the connection between two nodes.
     *
     * @param graph   the graph.
     * @param ctx     the row
     * @param context the provider of edge information
     * @param a       the source node of the connection.
     * @param b       the target node of the connection.
     * @return the weight of the connection.
     */
    public double weight(LayoutGraph graph, Row ctx, final NodeEdgeInfoProvider context, Node a, Node b);
}
