/*
 * Pending search that resolves a node for its graph once, at construction, and queues a FolderTask
 * on each update. The static accessor exposes that node.
 */
package app.overlay;

import app.graph.group.GraphContext;
import app.graph.Node;

class NodeTraversal extends AbstractPendingSearch {
    private final Node folderNode;

    NodeTraversal(EditableValue ev, GraphContext gc, int aThreshold) {
        super(ev, gc, aThreshold);
        this.folderNode = this.context.nodeFor(this.graph);
    }

    void update() {
        this.pending.add(new FolderTask(this, null));
    }

    static Node getFolderNode(NodeTraversal traversal) {
        return traversal.folderNode;
    }
}
