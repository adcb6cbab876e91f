package app.layout;

/**
 * Changes the selection of a table node's rows and columns: the part takes the state and its
 * table node is repainted.
 */
final class Decoration {

    void setSelected(GroupNode row, boolean selected) {
        row.setSelected(selected);
        repaint(ClusterShape.findGroupOwner(row));
    }

    void setSelected(NodeGeometryModel column, boolean selected) {
        column.setSelected(selected);
        repaint(ClusterShape.findNodeOwner(column));
    }

    void setActive(ClusterShape node, boolean active) {
        node.setActive(active);
        repaint(node);
    }

    private static void repaint(ClusterShape owner) {
        if (owner != null) {
            owner.repaintComponent();
        }
    }
}
