/*
 * Highlights the grouping drop target during a drag. The owner is asked for the target of its drag
 * node and current node. Only when that target is a Node does this painter paint or measure the
 * owner's shape for that node's connection.
 */
package app.overlay;

import app.graph.Node;

import java.awt.Graphics2D;
import java.awt.Rectangle;

class DropTargetPainter implements Drawable {

    private final GroupingTarget owner;

    DropTargetPainter(final GroupingTarget owner) {
        this.owner = owner;
    }

    public void paint(final Graphics2D g2) {
        final Node dropTarget = findDropTarget();
        if (dropTarget != null) {
            owner.paint(g2, owner.getEditor().getConnectionOf(dropTarget));
        }
    }

    public Rectangle getBounds() {
        final Node dropTarget = findDropTarget();
        if (dropTarget != null) {
            return owner.getShape(owner.getEditor().getConnectionOf(dropTarget)).getBounds();
        }
        // Empty bounds, with negative size, are returned when there is no node target to
        // highlight.
        return new Rectangle(0, 0, -1, -1);
    }

    private Node findDropTarget() {
        final Object dropTarget = owner.getGroupingDropTarget(GroupingTarget.getDragNode(owner), GroupingTarget.getCurrentNode(owner));
        if (dropTarget instanceof Node) {
            return (Node) dropTarget;
        }
        return null;
    }

}
