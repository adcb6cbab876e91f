package app.graph.group;

import java.awt.Component;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import app.graph.Node;
import app.overlay.EditableValue;

/** Shows a node of a graph tree by its label text, the root graph as "Graph". */
class GraphCellRenderer extends DefaultTreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean focus) {
        Object text = value;
        if (value instanceof Node) {
            Node n = (Node) value;
            text = n.getGraph() instanceof EditableValue ? ((EditableValue) n.getGraph()).getLabelText(n) : "Node " + n.getIndex();
        } else if (!(value instanceof String)) {
            text = "Graph";
        }
        return super.getTreeCellRendererComponent(tree, text, selected, expanded, leaf, row, focus);
    }
}
