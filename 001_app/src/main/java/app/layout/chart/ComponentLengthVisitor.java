/*
 * Handles pairs of WeightedNode items by linking nodes that lie in different components with a new
 * network edge. The sum of both ends' weights is stored as that edge's value in
 * componentLengthMap.
 */
package app.layout.chart;

import app.geom.PairListener;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.layout2.chart.ChartLayouter;

class ComponentLengthVisitor implements PairListener {
    private final CapacityMap componentLengthMap;
    private final ChartLayouter outer;
    private final Graph network;

    ComponentLengthVisitor(ChartLayouter outer, Graph network, CapacityMap componentLengthMap) {
        this.outer = outer;
        this.network = network;
        this.componentLengthMap = componentLengthMap;
    }

    public void accept(Object sourceObj, Object targetObj) {
        WeightedNode source = (WeightedNode) sourceObj;
        WeightedNode target = (WeightedNode) targetObj;
        // Pairs inside one component are skipped, and an edge found by findOutEdge from source to
        // target stops a duplicate; only that direction is checked.
        if (source.getComponent() != target.getComponent()) {
            if (source.getNode().findOutEdge(target.getNode()) == null) {
                Arc edge = this.network.createEdge(source.getNode(), target.getNode());
                // E.g. weights 2.5 and 4 store 6.5 for the new edge.
                this.componentLengthMap.set(edge, source.getWeight() + target.getWeight());
            }
        }
    }
}
