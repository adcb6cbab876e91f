package graph.layout.labels;

import app.layout.force.Displacement;
import app.layout.force.LayoutContext;
import app.layout.force.LayoutNodeView;
import app.layout.force.ReadablePosition;
import app.layout.force.SpringForce;

/**
 * The spring that holds the ring nodes (those the layouter marked) at the ring radius around
 * the origin; the other nodes feel nothing of it.
 */
class RadialSpring extends SpringForce {

    private final OrganicCyclicLayouter owner;

    RadialSpring(OrganicCyclicLayouter owner) {
        this.owner = owner;
    }

    public ReadablePosition applyForce(LayoutNodeView node, LayoutContext context, Displacement result) {
        if (!OrganicCyclicLayouter.getMarked(owner).getBool(node.getKey()))
            return result;
        return super.applyForce(node, context, result);
    }
}
