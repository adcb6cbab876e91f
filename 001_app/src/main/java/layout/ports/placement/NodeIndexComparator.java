package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.util.Comparator;

/**
 * Compares nodes by their indices in the graph.
 */
class NodeIndexComparator implements Comparator {

    private final LayoutGraph graph;
    private final Renderer owner;

    NodeIndexComparator(Renderer owner,
            LayoutGraph graph) {
        this.owner = owner;
        this.graph = graph;
    }

    /**
     * Uses the graph's node index rather than the node's own index; the owner is not consulted.
     */
    public int compare(Object o1, Object o2) {
        return ArraySorter.compare(graph.getNodeIndex((Node) o1), graph.getNodeIndex((Node) o2));
    }
}
