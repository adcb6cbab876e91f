package app.layout.orthogonal.partition;

import java.util.Arrays;
import java.util.Comparator;

import app.graph.Node;
import app.graph.NodeList;
import app.layout3.OrthogonalEmbedding;

/**
 * Splits the arcs of an embedding into groups that are routed one after the other: the groups of
 * {@link #groupEdges}, or, when that gives a single group, those of {@link #splitGroups}; the
 * math orders them by weight (stable, lightest first).
 */
public abstract class RouteStage {
    private final RouteMath math;

    protected RouteStage(RouteMath math) {
        this.math = math;
    }

    protected abstract NodeList[] groupEdges(OrthogonalEmbedding embedding);

    protected abstract NodeList[] splitGroups(OrthogonalEmbedding embedding);

    /**
     * The groups of the embedding's arcs in routing order.
     */
    public NodeList[] partition(OrthogonalEmbedding embedding) {
        NodeList[] groups = groupEdges(embedding);
        if (groups.length <= 1)
            groups = splitGroups(embedding);
        if (math != null) {
            final RouteMath m = math;
            Arrays.sort(groups, new Comparator() {
                public int compare(Object a, Object b) {
                    return Double.compare(m.weight((NodeList) a), m.weight((NodeList) b));
                }
            });
        }
        return groups;
    }

    /**
     * The node the left end of the routing starts at, or null.
     */
    public abstract Node getLeftEdge();

    public abstract Node getRightEdge();
}
