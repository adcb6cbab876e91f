package app.layout.tree;

import java.util.HashSet;
import java.util.Set;

import app.graph.NodeIterator;

/**
 * The key of the nodes that may stand for each other in a tree: the same predecessors, the same
 * successors and the same category.
 */
final class GroupKey {
    private final Set predecessors = new HashSet();
    private final Set successors = new HashSet();
    private final Object category;

    GroupKey(NodeIterator predecessors, NodeIterator successors, Object category) {
        for (; predecessors.hasCurrent(); predecessors.next())
            this.predecessors.add(predecessors.getFirst());
        for (; successors.hasCurrent(); successors.next())
            this.successors.add(successors.getFirst());
        this.category = category;
    }

    public boolean equals(Object o) {
        if (!(o instanceof GroupKey))
            return false;
        GroupKey k = (GroupKey) o;
        return predecessors.equals(k.predecessors) && successors.equals(k.successors)
            && (category == null ? k.category == null : category.equals(k.category));
    }

    public int hashCode() {
        return predecessors.hashCode() * 31 + successors.hashCode() * 17 + (category == null ? 0 : category.hashCode());
    }
}
