/*
 * Reads the per-node weights that MoveRecorder stores in the owner's sequence map and reduces them
 * to one average. When that average is large enough for how far the layout has come, it pushes the
 * larger step to the animator as its rest length and then moves the fixed nodes.
 */
package graph.layout.labels;

import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.force.Constraint;
import app.layout.force.GraphModel;
import app.layout.force.LayoutContext;
import app.layout.force.LayoutNode;

/**
 * Grows the current step from the weighted movement of the free nodes and
 * scales the fixed nodes' positions by the same ratio.
 */
class AdaptiveStep implements Constraint {

    private final OrganicCyclicLayouter owner;

    /**
     * The step grows only inside apply, by the computed increase; its starting value comes from
     * setCurrentStep.
     */
    private double currentStep;
    private double maxDelta;

    AdaptiveStep(OrganicCyclicLayouter owner) {
        this.owner = owner;
    }

    public double getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(double maxDelta) {
        this.maxDelta = maxDelta;
    }

    public double getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(double currentStep) {
        this.currentStep = currentStep;
    }

    public void apply(LayoutContext context, GraphModel model) {

        Graph graph = model.getGraph();
        Bundle fixedNodes = owner.getRootNodeList();

        // There is nothing to average when every node is fixed, and returning here also keeps the
        // later divisor above zero.
        if (graph.nodeCount() - fixedNodes.size() <= 0) {
            return;
        }

        double invMass = 1.0 / model.getNodeCount();
        double weightedMassSum = 0.0;
        double weightedMass;
        double layoutProgress;
        double limit;
        double localMax;
        double nextStep;

        for (NodeIterator iterator = graph.nodes(); iterator.hasNext(); iterator.next()) {
            Node node = iterator.getFirst();

            if (!OrganicCyclicLayouter.getMarked(owner).getBool(node)) {
                weightedMass = invMass * model.getLayoutNode(node).getDamping();
                weightedMassSum += weightedMass * OrganicCyclicLayouter.getSequenceMap(owner).getDouble(node);
            }
        }

        // Nodes whose marked flag is set add nothing to the sum, but the divisor still counts
        // every node outside the root list.
        weightedMassSum /= (graph.nodeCount() - fixedNodes.size());

        limit = maxDelta;

        layoutProgress = 1.0 - context.getTemperature();

        localMax = maxDelta * weightedMassSum * layoutProgress;

        // With a positive maxDelta this test reduces to sum times progress being at least 1. For
        // example, maxDelta 2, sum 1.5 and temperature 0.2 give 2 × 1.5 × 0.8 = 2.4, which passes.
        if (weightedMassSum != 0.0 && localMax >= limit) {
            double prevStep = currentStep;
            currentStep += localMax;

            OrganicCyclicLayouter.getAnimator(owner).setRestLength(currentStep);

            // Continuing the example with a previous step of 4, the step becomes 6.4 and the ratio
            // 1.6, so a fixed node at (10, 5) moves to (16, 8), scaled about the origin.
            nextStep = currentStep / prevStep;
            for (NodeIterator iter = fixedNodes.newCursor(); iter.hasNext(); iter.next()) {
                Node node = iter.getFirst();
                LayoutNode ln = model.getLayoutNode(node);
                ln.moveTo(ln.getX() * nextStep, ln.getY() * nextStep, 0.0);
            }
        }
    }
}
