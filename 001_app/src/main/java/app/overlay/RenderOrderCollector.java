/*
 * Appends each visited node to a list supplied by the caller, so the list holds the nodes in visit
 * order.
 */
package app.overlay;

import app.graph.Node;
import app.overlay.group.NodeVisitor;

import java.util.ArrayList;

class RenderOrderCollector implements NodeVisitor {

    private final ArrayList renderOrder;
    private final PriorityKey owner;

    RenderOrderCollector(final PriorityKey owner, final ArrayList renderOrder) {
        this.owner = owner;
        this.renderOrder = renderOrder;
    }

    public void visitNode(final Node n) {
        renderOrder.add(n);
    }

}
