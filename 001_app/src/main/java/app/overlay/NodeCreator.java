/*
 * Pending search whose update queues one NodeCreationTask onto the pending collection per call.
 */
package app.overlay;

import app.graph.group.GraphContext;

class NodeCreator extends AbstractPendingSearch {
    NodeCreator(EditableValue ev, GraphContext gc, int aThreshold) {
        super(ev, gc, aThreshold);
    }

    void update() {
        this.pending.add(new NodeCreationTask(this));
    }
}
