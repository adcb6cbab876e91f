package graph.layout.labels;

import app.layout.force.Displacement;
import app.layout.force.Force;
import app.layout.force.LayoutContext;
import app.layout.force.LayoutFeature;
import app.layout.force.LayoutNodeView;
import app.layout.force.ReadablePosition;

/**
 * Keeps the nodes off the ring inside it: a node the layouter has not marked that lies farther
 * from the origin than the rest length is pulled back by its excess over the stiffness.
 */
class RadialConstraint extends LayoutFeature implements Force {

    private final OrganicCyclicLayouter owner;
    private double restLength;
    private double stiffness;

    RadialConstraint(OrganicCyclicLayouter owner) {
        this.owner = owner;
    }

    void setRestLength(double restLength) {
        this.restLength = restLength;
    }

    void setStiffness(double stiffness) {
        this.stiffness = stiffness;
    }

    public ReadablePosition applyForce(LayoutNodeView node, LayoutContext context, Displacement result) {
        if (OrganicCyclicLayouter.getMarked(owner).getBool(node.getKey()) || stiffness <= 0.0)
            return result;
        double x = node.getPosition().getCoordX();
        double y = node.getPosition().getCoordY();
        double d = Math.sqrt(x * x + y * y);
        if (d <= restLength)
            return result;
        double scale = (d - restLength) / stiffness;
        result.setCoordX(-x / d * scale);
        result.setCoordY(-y / d * scale);
        result.setCoordZ(0.0);
        return result;
    }
}
