package app.layout2.routing;

import java.awt.geom.Rectangle2D;

import app.geom.Distance;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;

/**
 * Standard rule for fixing and placing nodes.
 */
class FixedPlacementRule implements PlacementRule {
    private final Attributes fixedFilter;
    private final LayoutGraph graph;
    private final GroupingTree grouping;

    private final Context context;

    FixedPlacementRule(Context context, LayoutGraph graph, GroupingTree grouping) {
        this.context = context;
        this.graph = graph;
        this.grouping = grouping;

        Attributes attr = this.graph.getAttribute(Context.FIXED_KEY);

        // Without a fixed attribute on the graph a DefaultPredicate decides.
        this.fixedFilter = (attr != null) ? attr : new DefaultPredicate(this);
    }

    /**
     * Return true if the given node is fixed in space.
     */
    public boolean isFixed(Node curr) {
        return this.fixedFilter.getBool(curr);
    }

    /**
     * Moves the bundle of the given node so that its bounds start at the node
     * position plus the stored offset.
     */
    public void placeNode(Node curr) {
        // Moves the whole bundle by one offset. Example: node at (100, 50), distance (-10, -5),
        // bundle bounds at (80, 40) gives a shift of (10, 5). A distance must be stored for the
        // node.
        Bundle bundle = this.grouping.groupOf(curr);

        Distance dist = (Distance) Context.getDistances(this.context).get(curr);

        Rectangle2D origin = LayoutUtil.boundsOf(this.graph, bundle.newCursor());

        LayoutUtil.translate(this.graph, bundle.newCursor(),
            (graph.getNodeX(curr) + dist.x) - origin.getX(),
            (graph.getNodeY(curr) + dist.y) - origin.getY());
    }
}
