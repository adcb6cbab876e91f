/*
 * Walks the children of one node as a single step of a traversal that keeps its pending work in
 * shared lists. For each child it pushes a FilteredIterator for the parent-child pair and a
 * FilterIterator for the child onto the traversal's entries, and it removes each entry at once
 * when its hasMore reports true. Work pauses as soon as the traversal's queue is non-empty.
 * hasMore returns true only when all children are consumed and the last child left no entry
 * behind; a node with no children gives true at once.
 */
package app.overlay;

import app.graph.Node;
import app.graph.NodeIterator;

final class ChildNodeIterator implements ItemIterator {
    private final Node parentNode;
    private final NodeIterator childIterator;
    private final NodeTraversal traversal;  /*synthetic*/

    ChildNodeIterator(NodeTraversal nodeTraversal, Node parentNode) {
        this.traversal = nodeTraversal;
        this.parentNode = parentNode;
        this.childIterator = nodeTraversal.hierarchy.childrenOf(parentNode);
    }

    public boolean hasMore() {
        boolean debug = ConnectionEnd.DEBUG;
        int added = 0;
        boolean empty;

        while (true) {
            if (this.childIterator.hasCurrent()) {
                empty = this.traversal.queue.isEmpty();
                if (debug) {
                    break;
                }

                if (empty) {
                    Node child = this.childIterator.getFirst();
                    FilteredIterator childItem = new FilteredIterator(this.traversal, this.parentNode, child);
                    this.traversal.entries.add(childItem);
                    added = 1;
                    FilterIterator filterItem = new FilterIterator(this.traversal, child);
                    // The index is taken before hasMore runs, so the filter item is removed from
                    // its own slot even if hasMore appended more entries.
                    int filterIndex = this.traversal.entries.size();
                    this.traversal.entries.add(filterItem);
                    if (filterItem.hasMore()) {
                        this.traversal.entries.remove(filterIndex);
                        if (this.traversal.queue.isEmpty() && childItem.hasMore()) {
                            this.traversal.entries.remove(this.traversal.entries.size() - 1);
                            added = 0;
                        }
                    }

                    this.childIterator.advance();
                    if (!debug) {
                        continue;
                    }
                }
            }

            empty = this.childIterator.hasCurrent();
            break;
        }

        return !empty && added == 0;
    }
}
