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
     * Uses the node's index in the graph; the owner is not consulted.
     */
    public int compare(Object o1, Object o2) {
        return ArraySorter.compare(((Node) o1).index(), ((Node) o2).index());
    }
}
