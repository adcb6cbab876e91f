/*
 * Steps through every node under the root of the adder's start and pushes work items onto the
 * adder's shared entries list. Each node's index is marked in the adder's visited set, and the
 * node gets a NodeItem and a VisibleEdgeIterator, each removed again at once when its hasMore
 * reports true. Nodes are also gathered into a pending group, which becomes a NodeGroupItem when a
 * group node closes it or when the nodes run out. The loop pauses whenever the adder's queue holds
 * something. hasMore returns true only when no node remains and the entries added during this call
 * net to zero.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.Iterator;

import app.graph.Node;

final class NodeGroupIterator implements ItemIterator {
    private final Iterator nodeIterator;
    private ArrayList pendingGroup;
    private final ElementAdder adder;  /*synthetic*/

    NodeGroupIterator(ElementAdder adder) {
        this.adder = adder;
        this.nodeIterator = adder.provider.nodesIn(adder.provider.rootOf(adder.start));
        this.pendingGroup = new ArrayList();
    }

    public boolean hasMore() {
        boolean debug = ConnectionEnd.DEBUG;
        // Net count of entries this call has added and not yet removed. It carries over from one
        // node to the next instead of restarting per node. For example, a node whose edge item and
        // node item both finish adds 1 and 1 and then removes 1 and 1, leaving 0.
        int added = 0;
        boolean empty;
        while (true) {
            if (this.nodeIterator.hasNext()) {
                empty = this.adder.queue.isEmpty();
                if (debug) {
                    break;
                }

                if (empty) {
                    Node node = (Node) this.nodeIterator.next();
                    this.adder.visited.set(node.getIndex());
                    this.pendingGroup.add(node);
                    // The group node joins the group before the group is closed, so it is the last
                    // member of its NodeGroupItem.
                    if (this.adder.provider.isGroupNode(node) && !this.pendingGroup.isEmpty()) {
                        NodeGroupItem groupItem = new NodeGroupItem(this.adder, this.pendingGroup);
                        this.adder.entries.add(groupItem);
                        ++added;
                        this.pendingGroup = new ArrayList();
                    }

                    NodeItem nodeItem = new NodeItem(this.adder, node);
                    // Both indices are taken before any hasMore runs, so each removal hits the
                    // right slot even if hasMore appended more entries.
                    int nodeItemIndex = this.adder.entries.size();
                    this.adder.entries.add(nodeItem);
                    ++added;
                    VisibleEdgeIterator edgeItem = new VisibleEdgeIterator(this.adder, node);
                    int edgeItemIndex = this.adder.entries.size();
                    this.adder.entries.add(edgeItem);
                    ++added;
                    if (!edgeItem.hasMore()) {
                        continue;
                    }

                    this.adder.entries.remove(edgeItemIndex);
                    --added;
                    if (!this.adder.queue.isEmpty() || !nodeItem.hasMore()) {
                        continue;
                    }

                    this.adder.entries.remove(nodeItemIndex);
                    if (--added <= 0 || !this.adder.queue.isEmpty()) {
                        continue;
                    }

                    int lastIndex = this.adder.entries.size() - 1;
                    if (!((ItemIterator) this.adder.entries.get(lastIndex)).hasMore()) {
                        continue;
                    }

                    this.adder.entries.remove(lastIndex);
                    --added;
                    if (!debug) {
                        continue;
                    }
                }
            }

            empty = this.nodeIterator.hasNext();
            break;
        }

        // Flush the remaining group once all nodes have been visited.
        if (!empty && !this.pendingGroup.isEmpty()) {
            NodeGroupItem groupItem = new NodeGroupItem(this.adder, this.pendingGroup);
            int groupIndex = this.adder.entries.size();
            this.adder.entries.add(groupItem);
            ++added;
            if (groupItem.hasMore()) {
                this.adder.entries.remove(groupIndex);
                --added;
            }

            this.pendingGroup = new ArrayList();
        }

        return !this.nodeIterator.hasNext() && added == 0;
    }
}
