package layout.ports.placement;

import app.config.AbstractFilter;
import app.graph.Node;

/**
 * Node predicate to determine whether a node is in a given group.
 * <p>
 * This predicate returns <code>true</code> when its <code>getBool()</code>
 * method is called with a node that the owning <code>NodeGroup</code>
 * contains.
 * </p>
 */
class NodeContainmentPredicate extends AbstractFilter {

    private final NodeGroup owner;

    NodeContainmentPredicate(NodeGroup owner) {
        this.owner = owner;
    }

    /**
     * The item must be a Node or the cast fails.
     */
    public boolean getBool(final Object item) {
        return owner.contains((Node) item);
    }

}
