package graph.layout.labels;

import app.layout.force.Displacement;
import app.layout.force.LayoutContext;
import app.layout.force.Node2;
import app.layout.force.Position2;
import app.layout.force.SpringForce;

/**
 * Records the weight of each applied spring displacement per node.
 */
class MoveRecorder extends SpringForce {

    private final OrganicCyclicLayouter owner;

    MoveRecorder(OrganicCyclicLayouter owner) {
        this.owner = owner;
    }

    public Position2 applyForce(Node2 first, LayoutContext context, Displacement result) {
        super.applyForce(first, context, result);
        // Stored after super has filled in result, so the value comes from this call. Each call
        // overwrites the node's earlier entry.
        OrganicCyclicLayouter.getSequenceMap(owner).set(first.getKey(), result.getWeight());
        return result;
    }
}
