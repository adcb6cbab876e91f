package layout.ports.placement;

import app.graph.Node;

/**
 * Struct to remember a weighted edge.
 */
final class WeightedEdge {
    /**
     * Fields are public to the package and mutable; the constructor does not check them.
     */
    Node source, target;
    double weight;

    /**
     * Creates a new weighted edge with the given <code>source</code> and
     * <code>target</code> nodes.
     * 
     * @param source
     *            the source node
     * @param target
     *            the target node
     * @param weight
     *            weight the edge will be assigned to
     */
    WeightedEdge(Node source, Node target, double weight) {
        this.source = source;
        this.target = target;
        this.weight = weight;
    }
}
