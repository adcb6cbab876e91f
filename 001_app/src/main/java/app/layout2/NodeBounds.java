package app.layout2;

import app.geom.Rect;
import app.graph.Node;

/**
 * A node's box together with the boxes of its labels.
 */
public final class NodeBounds {
    private NodeBounds() {
    }

    /** The smallest box holding the node and its labels. */
    public static Rect boundsOf(LayoutGraph graph, Node node) {
        Rect bounds = graph.getNodeRect(node);
        GraphSource[] labels = graph.childNodesOf(node);
        for (int i = 0; labels != null && i < labels.length; i++) {
            bounds = Rect.union(bounds, labels[i].getLabelBounds());
        }
        return bounds;
    }
}
