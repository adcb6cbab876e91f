package app.graph.route;

import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.geom.Distance;
import app.geom.Rect;
import app.geom.Bounds;
import java.util.List;

/**
 * Default node label placement strategy.
 */
class LabelPlacer extends AbstractLabelPlacer {

    // overrides AbstractLabelPlacer
    public void placeLabels(LayoutContext c,
                                              LabelStrategy strategy) {
        final boolean halted = LayoutStage.flag;
        super.placeLabels(c, strategy);

        // mark the bounding boxes associated to the nodes
        LayoutGraph graph = c.getGraph();
        NodeIterator it = graph.nodes();
        while (it.hasNext()) {
            Node node = it.node();
            // Uses the node size by default; subclasses can override labelSize.
            Bounds size = labelSize(graph, node);
            Distance center = graph.getCenter(node);
            // The box is centered on the node center, for example center x 50 with width 20 gives
            // left edge 40.
            double x = center.getX() - size.width * 0.5;
            double y = center.getY() - size.height * 0.5;
            getController().register(new Rect(x, y,
                    size.width, size.height), node);
            // The node is read before advancing, so next() comes after using it.
            it.next();
            if (halted) break;
        }
    }

    public void storeLabelState(EdgeData v) {
        // Stores the lookup result even when it is null.
        List nodes = getController().getEdgeNodes(v);
        v.putAttribute(PropertyKeys.LABEL_ITEM, nodes.isEmpty() ? null : nodes.get(0));
    }

    public void clearLabelState(EdgeData v) {
        v.removeAttribute(PropertyKeys.LABEL_ITEM);
    }

    /**
     * Returns the label size for the given node.
     * @param graph the current layout graph
     * @param node the related node
     * @return the size of the node in the graph
     */
    protected Bounds labelSize(LayoutGraph graph,
                                        Node node) {
        return graph.getNodeSize(node);
    }
}
