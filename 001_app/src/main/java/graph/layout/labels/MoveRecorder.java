/*
 * Lets the parent spring force fill in the displacement, then writes its weight into the owner's
 * sequence map under the node's key, where AdaptiveStep reads it back when sizing the step.
 */
package graph.layout.labels;

import app.layout.force.Displacement;
import app.layout.force.LayoutContext;
import app.layout.force.LayoutNodeView;
import app.layout.force.ReadablePosition;
import app.layout.force.SpringForce;

/**
 * Records the weight of each applied spring displacement per node.
 */
class MoveRecorder extends SpringForce {

    private final OrganicCyclicLayouter owner;

    MoveRecorder(OrganicCyclicLayouter owner) {
        this.owner = owner;
    }

    public ReadablePosition applyForce(LayoutNodeView first, LayoutContext context, Displacement result) {
        super.applyForce(first, context, result);
        OrganicCyclicLayouter.getSequenceMap(owner).set(first.getKey(), result.getWeight());
        return result;
    }
}
