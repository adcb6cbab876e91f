/*
 * Assigns each node of the graph a step size based on the size of its connected component, and
 * stores the sizes in a per-node map that it attaches to the graph under ContextHolder.STEP_KEY.
 * It does nothing when the owner's minimum step is zero.
 */
package app.layout.force;

import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.partition.GraphUtil;

class StepSizeUpdater implements Constraint {
    private double baseStep;
    private final ContextHolder owner;

    StepSizeUpdater(ContextHolder owner) {
        this.owner = owner;
        this.baseStep = 0.1d;
    }

    public void apply(LayoutContext context, GraphModel model) {
        int trace = ForceLayoutSettings.trace;
        if (ContextHolder.minimumStep(this.owner) == 0.0d) {
            return;
        }
        LayoutGraph graph = model.getGraph();
        // A new map is created and attached on every call, replacing the one stored under the key
        // before.
        IntMap steps = graph.createIntMap();
        graph.setAttribute(ContextHolder.STEP_KEY, steps);
        Bundle[] partitions = GraphUtil.connectedComponents(graph);
        int i = 0;
        while (i < partitions.length) {
            Bundle partition = partitions[i];
            NodeIterator nodes = partition.newCursor();
            while (nodes.hasCurrent()) {
                steps.setDouble(nodes.getFirst(), computeStep(partition.size()));
                nodes.next();
                if (trace != 0) {
                    break;
                }
            }
            i++;
            if (trace != 0) {
                return;
            }
        }
    }

    /**
     * Divides the base step by the component size. The minimum step is used instead when the
     * result is below it or the size exceeds 32. With base 0.1, size 4 gives 0.025, and size 40
     * always gets the minimum.
     */
    double computeStep(int size) {
        double step = this.baseStep / size;
        if (step < ContextHolder.minimumStep(this.owner) || size > 32) {
            step = ContextHolder.minimumStep(this.owner);
        }
        return step;
    }
}
