package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;

/**
 * Holder for a node, an edge and a position.
 */
class PathEntry {

    /**
     * Plain holder. Package code sets the fields directly, without checks.
     */
    Node node;
    Arc edge;
    int position;

    private PathEntry() {
    }
}
