/*
 * Holds eight port states for one viewport and, through addConstraints, links them with cost
 * states built by the factory. Eight side links cost one step at rank 1. The links 0-1, 4-5, 6-7
 * and 2-3 cost two steps at rank 2. Four reversed links carry a bend cost scaled from the
 * viewport's height or width. getConstraint reads a link back by its port indices.
 */
package app.graph.route;

import app.graph.Node;
import java.util.HashSet;
import java.util.List;

class PortConstraints {
    final EdgeData viewport;
    boolean enabled;
    /**
     * Always eight entries, created in the constructor; indices 0 to 7 are the port numbers used
     * by addConstraints and getConstraint.
     */
    final ExpansionState[] ports;
    HashSet allEdges;
    boolean frozen;
    double spacing;
    HashSet activeEdges;
    boolean[] blocked;
    boolean visible;
    boolean changed;

    PortConstraints(EdgeData viewport, GraphFactoryImpl factory) {
        this.viewport = viewport;
        ports = new ExpansionState[8];
        for (int i = 0; i < ports.length; i++) {
            ports[i] = factory.createExpansionState();
        }
    }

    /**
     * activeEdges must already be assigned when this is called.
     */
    boolean hasActive() {
        return activeEdges.size() > 0;
    }

    /**
     * Builds the set once from the viewport's EDGES list and returns the same cached set on later
     * calls.
     */
    HashSet getAllEdges() {
        if (allEdges == null) {
            allEdges = new HashSet((List) viewport.getAttribute(PropertyKeys.EDGES));
        }
        return allEdges;
    }

    void addConstraints(GraphFactoryImpl factory, LayoutBounds bounds, double expansion) {
        double step = bounds.getStep();
        double viewScale = bounds.getUnit();
        // Viewport height in layout units: height 100, expansion 2 and unit 0.5 give 25. hor does
        // the same with the width.
        double vert = viewport.getHeight() / expansion * viewScale;
        double hor = viewport.getWidth() / expansion * viewScale;
        CostState c07 = factory.createCostState(ports[0], ports[7]);
        CostState.setRank(c07, 1);
        CostState.setLengthCost(c07, step);
        CostState c03 = factory.createCostState(ports[0], ports[3]);
        CostState.setRank(c03, 1);
        CostState.setLengthCost(c03, step);
        CostState c47 = factory.createCostState(ports[4], ports[7]);
        CostState.setRank(c47, 1);
        CostState.setLengthCost(c47, step);
        CostState c43 = factory.createCostState(ports[4], ports[3]);
        CostState.setRank(c43, 1);
        CostState.setLengthCost(c43, step);
        CostState c65 = factory.createCostState(ports[6], ports[5]);
        CostState.setRank(c65, 1);
        CostState.setLengthCost(c65, step);
        CostState c61 = factory.createCostState(ports[6], ports[1]);
        CostState.setRank(c61, 1);
        CostState.setLengthCost(c61, step);
        CostState c25 = factory.createCostState(ports[2], ports[5]);
        CostState.setRank(c25, 1);
        CostState.setLengthCost(c25, step);
        CostState c21 = factory.createCostState(ports[2], ports[1]);
        CostState.setRank(c21, 1);
        CostState.setLengthCost(c21, step);
        CostState c01m = factory.createCostState(ports[0], ports[1]);
        CostState.setRank(c01m, 2);
        CostState.setLengthCost(c01m, 2.0 * step);
        CostState c45 = factory.createCostState(ports[4], ports[5]);
        CostState.setRank(c45, 2);
        CostState.setLengthCost(c45, 2.0 * step);
        CostState c67 = factory.createCostState(ports[6], ports[7]);
        CostState.setRank(c67, 2);
        CostState.setLengthCost(c67, 2.0 * step);
        CostState c23 = factory.createCostState(ports[2], ports[3]);
        CostState.setRank(c23, 2);
        CostState.setLengthCost(c23, 2.0 * step);
        // The reversed links 4-1 and 0-5 use the height-based cost and 6-3 and 2-7 the width-based
        // one; they get no rank or length cost.
        CostState c41 = factory.createCostState(ports[4], ports[1]);
        CostState.setReversed(c41, true);
        CostState.setBendCost(c41, vert);
        CostState c63 = factory.createCostState(ports[6], ports[3]);
        CostState.setReversed(c63, true);
        CostState.setBendCost(c63, hor);
        CostState c27 = factory.createCostState(ports[2], ports[7]);
        CostState.setReversed(c27, true);
        CostState.setBendCost(c27, hor);
        CostState c05 = factory.createCostState(ports[0], ports[5]);
        CostState.setReversed(c05, true);
        CostState.setBendCost(c05, vert);
    }

    /**
     * Finds the cost state held as the out edge of port p1 toward port p2; the cast treats each
     * port state as a Node.
     */
    CostState getConstraint(int p1, int p2) {
        return (CostState) ports[p1].findOutEdge((Node) ports[p2]);
    }
}
