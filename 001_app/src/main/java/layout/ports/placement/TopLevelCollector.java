package layout.ports.placement;

import app.layout2.routing.GroupingTree;
import app.graph.Node;
import java.util.List;

/**
 * A visitor that follows a node's chain of parents in a {@link GroupingTree} and adds the topmost node, the one without
 * a parent, to a list.
 */
class TopLevelCollector implements NodePairVisitor {

    /**
     * Receives the top-level nodes found.
     */
    private final List topLevel;

    /**
     * The group that supplies the parent of a node.
     */
    private final GroupingTree owner;

    /**
     * Creates a collector that appends the top-level nodes found to {@code topLevel}.
     *
     * @param extState the group that supplies the parent of a node
     * @param topLevel list to append top-level nodes to
     */
    TopLevelCollector(final GroupingTree extState, final List topLevel) {
        this.owner = extState;
        this.topLevel = topLevel;
    }

    /**
     * Adds {@code current} to the list if it has no parent; otherwise continues with the parent and its own parent.
     *
     * @param current the node to visit
     * @param parent  the parent of {@code current}, or {@code null} if it is top-level
     */
    public void visitPair(final Node current, final Node parent) {
        // Only the topmost ancestor is added, never the visited node itself unless it has no
        // parent. Nodes sharing a root add that root again each time.
        if (parent == null) {
            this.topLevel.add(current);
            return;
        }

        // Recursion depth equals the length of the parent chain, and a cyclic chain never ends.
        this.visitPair(parent, this.owner.parentOf(parent));
    }
}
