package layout.balanced;

import java.awt.geom.Rectangle2D;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Lines a node up with a bounding box ({@link PortGroup} puts its anchor node on a side of the
 * group's content): the node's box is moved into the bounds where it sticks out of them.
 */
class BoundsAligner {
    void align(LayoutGraph graph, Node node, Rectangle2D bounds) {
        double x = graph.getNodeX(node), y = graph.getNodeY(node);
        // A box wider or taller than the bounds keeps its left or top side on theirs.
        x = Math.max(bounds.getX(), Math.min(x, bounds.getMaxX() - graph.getNodeWidth(node)));
        y = Math.max(bounds.getY(), Math.min(y, bounds.getMaxY() - graph.getNodeHeight(node)));
        graph.setNodeSizeXY(node, x, y);
    }
}
