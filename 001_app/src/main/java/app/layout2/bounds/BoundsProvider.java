package app.layout2.bounds;

import java.awt.geom.Rectangle2D;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

/**
 * The bounds a layout of groups gives a node: its box together with the boxes of the given
 * nodes, the content of a group node (none: the box alone).
 */
public class BoundsProvider implements NodeBounds {

    public Rectangle2D getBounds(LayoutGraph graph, Node node, Bundle content) {
        NodeLayout box = graph.getNodeBox(node);
        Rectangle2D bounds = new Rectangle2D.Double(box.getX(), box.getY(), box.getWidth(), box.getHeight());
        if (content != null) {
            for (NodeIterator it = content.newCursor(); it.hasCurrent(); it.next()) {
                NodeLayout member = graph.getNodeBox(it.node());
                bounds.add(new Rectangle2D.Double(member.getX(), member.getY(), member.getWidth(), member.getHeight()));
            }
        }
        return bounds;
    }

    public Rectangle2D bounds(LayoutGraph graph, Node node, Bundle content) {
        return getBounds(graph, node, content);
    }
}
