/*
 * Computes a node's bounds from the whole graph: LayoutUtil.boundsOf measures every node and edge,
 * then the static PartitionLayouter.computeBounds turns that box's position and size, together
 * with the node, into the result.
 */
package app.graph.route2;

import java.awt.geom.Rectangle2D;

import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.routing.MarginBoundsCalculator;

class LabelBoxModel extends MarginBoundsCalculator {
    private final PartitionLayouter renderer;

    LabelBoxModel(PartitionLayouter ra) {
        renderer = ra;
    }

    @Override
    public Rectangle2D computeBounds(LayoutGraph graph, Node node, Bundle changeArea) {
        Rectangle2D r = LayoutUtil.boundsOf(graph, graph.nodes(), graph.edges(), false, false, true);
        r = PartitionLayouter.computeBounds(graph, node, r.getX(), r.getY(), r.getWidth(), r.getHeight());
        return r;
    }
}
