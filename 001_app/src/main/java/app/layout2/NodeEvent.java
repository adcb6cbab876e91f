/*
 * An event for one node at a position, which, when handled, toggles that node in a shared node
 * list: the first handling appends it, and a later one removes it and adds it to the owning
 * workspace's labels and bounds. A begin event's spacing includes the width of the node's box.
 */
package app.layout2;

import java.awt.geom.Rectangle2D;

import app.graph.EdgeList;

class NodeEvent extends AbstractPlacer {

    final app.graph.Node node;
    boolean begin;

    public NodeEvent(app.graph.Node node, double x, boolean begin) {
        super(x);
        this.node = node;
        this.begin = begin;
    }

    public double getSpacing() {
        // Only a begin event adds the width of the node's box to its spacing.
        if (begin) {
            return ((LayoutGraph) node.getGraph()).nodeBoxOf(node)
                    .getWidth() + spacing;
        }
        return spacing;
    }

    public String toString() {
        // The label x shows the inherited spacing field.
        return "NodeEvent{" + "node=" + node + ", begin=" + begin + ", x="
                + spacing + '}';
    }

    public void layoutNodes(EdgeList nodeList,
            EdgeList edgeList, LayoutWorkspace own,
            EdgeEvent[][] ranking, LayoutWorkspace[] isRemoved) {
        // Records own under the node's index whether the node ends up added or removed.
        isRemoved[node.getIndex()] = own;
        group = own;
        // Follows getPrev from the head, and stops at the first slot holding this node.
        for (app.graph.Slot cursor = nodeList.head(); cursor != null;
                cursor = cursor.getPrev()) {
            app.graph.Node at = (app.graph.Node) cursor
                    .getValue();
            if (at == node) {
                nodeList.remove(cursor);
                own.nodeLabels.add(at);
                group = own;
                NodeLayout copy
                         = ((LayoutGraph) at.getGraph()).getNodeBox(at);
                // Unions a rectangle copied from the node's box into own.emptyBounds.
                app.geom.Geometry
                        .union(own.emptyBounds,
                                new Rectangle2D.Double(copy.getX(), copy.getY(),
                                        copy.getWidth(), copy.getHeight()),
                                own.emptyBounds);
                return;
            }
        }
        // Reached only when the node is absent, so the next call for the same node removes it.
        nodeList.add(node);
    }

}
