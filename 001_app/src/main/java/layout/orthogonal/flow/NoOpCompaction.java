/*
 * Stage that answers every query with a fixed value, except isConstrained, which asks the
 * LayoutContext given to initialize; initialize must therefore run before isConstrained, while
 * reset does nothing.
 */
package layout.orthogonal.flow;

import app.graph.Node;
import app.sweep.LayoutContext;

class NoOpCompaction implements OrthogonalStage {

    private LayoutContext graph;

    public boolean isSymmetric() {
        return true;
    }

    public void initialize(LayoutContext ctx) {
        graph = ctx;
    }

    public boolean isConstrained(Node node) {
        return graph.hasFixedPosition(node);
    }

    public void reset() {
    }

    public int getLevel(Node node) {
        return 0;
    }

    public int getRank(Node node) {
        return 0;
    }

    /**
     * Always false here, unlike isConstrained, which consults the context.
     */
    public boolean hasFixedPosition(Node node) {
        return false;
    }

    public double getBendWeight() {
        return 1.0D;
    }

    public int getPortCount() {
        return 1;
    }

    public boolean isFlowEnabled() {
        return false;
    }

    public int getCapacity(Node node) {
        return 0;
    }

    public int getCost(Node node) {
        return 0;
    }
}
