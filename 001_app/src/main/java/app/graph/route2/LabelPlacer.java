/*
 * Wraps another PathFactory. It widens the bounds that factory creates by label insets and passes
 * them through PartitionLayouter.computeBounds. It then adds the layout graph's spacing, writes
 * the resulting size and offset to the layout graph, and overwrites the bounds before returning
 * them.
 */
package app.graph.route2;

import java.awt.geom.Rectangle2D;

import app.geom.DoubleInsets;
import app.graph.Attributes;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.Spacing;
import app.layout2.routing.LayoutKeys;

/**
 * Decorates a path factory: the created bounds are enlarged by the node's insets and spacing,
 * and the resulting size and offset are written back to the layout graph.
 */
class LabelPlacer implements PathFactory {
    /**
     * Used on every side when the layout graph has no LABEL_INSETS entry for the node.
     */
    private static final DoubleInsets DEFAULT_INSETS = new DoubleInsets(15, 15, 15, 15);
    private final PathFactory labelModel;
    private final Node graph;

    public LabelPlacer(PathFactory delegate, Node graph) {
        this.labelModel = delegate;
        this.graph = graph;
    }

    public EdgeBounds createPath(Node node, PartitionContext con) {
        final EdgeBounds labelBounds = labelModel.createPath(node, con);
        final LayoutGraph layoutGraph = con.getGraph();
        Spacing spacing = Spacing.of(layoutGraph, graph);
        final DoubleInsets insets = labelInsets(layoutGraph, graph);
        // Each edge moves outward by its inset. For example, left 10, right 50 and insets of 15
        // give x -5 and w 70.
        final double x = labelBounds.getLeft() - insets.left;
        final double w = labelBounds.getRight() + insets.right - x;
        final double y = labelBounds.getTop() - insets.top;
        final double h = labelBounds.getBottom() + insets.bottom - y;
        final Rectangle2D proposedRect = PartitionLayouter.computeBounds(layoutGraph, graph, x, y, w, h);

        // Spacing is added after computeBounds, so computeBounds only sees the box grown by the
        // insets.
        proposedRect.setFrame(proposedRect.getX() - spacing.left,
            proposedRect.getY() - spacing.top,
            proposedRect.getWidth() + spacing.left + spacing.right,
            proposedRect.getHeight() + spacing.top + spacing.bottom);
        // The call receives the final width and height, not a position.
        layoutGraph.setNodeLocation(graph, proposedRect.getWidth(), proposedRect.getHeight());
        // This must run before setRect, because setRect overwrites the minimums. For example, a
        // minimum x of 10 and a new x of -5 store -15.
        layoutGraph.setNodeSizeXY(graph, proposedRect.getX() - labelBounds.getMinX(), proposedRect.getY() - labelBounds.getMinY());
        labelBounds.setRect(proposedRect.getX(), proposedRect.getY(), proposedRect.getWidth(), proposedRect.getHeight());
        return labelBounds;
    }

    private static DoubleInsets labelInsets(LayoutGraph layoutGraph, Node node) {
        final Attributes allInsets = layoutGraph.getAttribute(LayoutKeys.LABEL_INSETS);
        if (allInsets != null && allInsets.get(node) != null) {
            return DoubleInsets.fromObject(allInsets.get(node));
        }
        return DEFAULT_INSETS;
    }
}
