/*
 * Pending search that resolves a node for its graph once, at construction, and queues an
 * AddDefaultItemsTask on each update. The static accessor exposes that node.
 */
package app.overlay;

import app.graph.group.GraphContext;
import app.graph.Node;

class GroupNodeCreator extends AbstractPendingSearch {
    private final Node groupNode;

    GroupNodeCreator(EditableValue ev, GraphContext context, int grouping) {
        super(ev, context, grouping);
        this.groupNode = this.context.nodeFor(this.graph);
    }

    void update() {
        this.pending.add(new AddDefaultItemsTask(this, null));
    }

    static Node getGroupNode(GroupNodeCreator creator) {
        return creator.groupNode;
    }
}
