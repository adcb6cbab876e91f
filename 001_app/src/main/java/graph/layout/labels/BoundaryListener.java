package graph.layout.labels;

import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.force.Constraint;
import app.layout.force.GraphModel;
import app.layout.force.LayoutContext;
import app.layout.force.LayoutFeature;
import app.layout.force.LayoutNode;
import app.layout.force.LayoutRegistry;
import app.graph.IntMap;

/**
 * After each step of the registry's run, moves the nodes off the ring that have left it back
 * onto the circle of the farthest ring node around the origin.
 */
class BoundaryListener extends LayoutFeature implements Constraint {

    private final OrganicCyclicLayouter owner;

    BoundaryListener(OrganicCyclicLayouter owner) {
        this.owner = owner;
    }

    public void applySettings(LayoutRegistry registry) {
        registry.addStepHandler(this);
    }

    public void apply(LayoutContext context, GraphModel model) {
        IntMap marked = OrganicCyclicLayouter.getMarked(owner);
        double bound = 0.0;
        for (NodeIterator it = model.getGraph().nodes(); it.hasCurrent(); it.next()) {
            if (marked.getBool(it.node()))
                bound = Math.max(bound, distance(model.getLayoutNode(it.node())));
        }
        for (NodeIterator it = model.getGraph().nodes(); it.hasCurrent(); it.next()) {
            Node v = it.node();
            LayoutNode n = model.getLayoutNode(v);
            double d = distance(n);
            if (!marked.getBool(v) && bound > 0.0 && d > bound)
                n.moveTo(n.getX() * bound / d, n.getY() * bound / d, 0.0);
        }
    }

    private static double distance(LayoutNode n) {
        return Math.sqrt(n.getX() * n.getX() + n.getY() * n.getY());
    }
}
