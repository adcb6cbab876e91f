package route.planner;

import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import collections.priority.DoubleKeyIndex;

/**
 * The queue of {@link TraversalOrder}: the node of the highest cost comes out first. A node
 * offered without a cost comes with the cost the map gives it.
 */
class LeftLayoutMetrics implements DistanceQueue {
    private final DoubleKeyIndex heap;
    private final IntMap costs;

    LeftLayoutMetrics(Graph graph, IntMap costs) {
        this.heap = new DoubleKeyIndex(graph);
        this.costs = costs;
    }

    public void offer(Node n) {
        offerWithCost(n, costs.getDouble(n));
    }

    public void offerWithCost(Node n, double cost) {
        if (heap.contains(n))
            heap.updateKey(n, -cost);
        else
            heap.add(n, -cost);
    }

    public boolean hasNext() {
        return heap.isEmpty();
    }

    public void seed(Bundle b) {
        for (NodeIterator it = b.newCursor(); it.hasCurrent(); it.next())
            offer(it.node());
    }

    public Node poll() {
        return heap.poll();
    }

    public void settle(Node n) {
        if (heap.contains(n))
            heap.remove(n);
    }
}
