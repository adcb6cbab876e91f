package layout.ports.placement;

import app.graph.Node;

/**
 * A set of nodes; {@link NodeContainmentPredicate} accepts its members.
 */
interface NodeGroup {
    boolean contains(Node node);
}
