/*
 * Pair callback that gives nodes a small integer length based on their distance to an anchor
 * entry. It acts only on pairs where exactly one entry is an anchor. The other entry's node gets
 * ceil(distance / step), with a minimum of 1, where step is a fifth of the given unit. Results
 * above 5 are ignored, repeated hits keep the smallest value, and each node that gets a length is
 * flagged in the outer stage's affected-node map when that map exists.
 */
package app.layout.organic;

import app.geom.PairListener;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.LayoutGraph;

class EdgeLengthAdjuster implements PairListener {
    private final LayoutGraph graph;
    private final double unitLength;
    private final IntMap lengthMap;
    private final EdgeLengthStage outer;

    EdgeLengthAdjuster(EdgeLengthStage outer, LayoutGraph graph, double unitLength, IntMap lengthMap) {
        this.outer = outer;
        // Example: a unit of 50 gives a step of 10. A distance of 23 yields ceil(2.3) = 3, a
        // distance of 0 yields 1, and a distance of 60 yields 6, which is dropped.
        this.unitLength = unitLength / 5.0D;
        this.lengthMap = lengthMap;
        this.graph = graph;
    }

    public void accept(Object first, Object second) {
        ProxyEntry firstEntry = (ProxyEntry)first;
        ProxyEntry secondEntry = (ProxyEntry)second;
        if (ProxyEntry.isAnchor(firstEntry) && !ProxyEntry.isAnchor(secondEntry) || !ProxyEntry.isAnchor(firstEntry) && ProxyEntry.isAnchor(secondEntry)) {
            ProxyEntry other = ProxyEntry.isAnchor(firstEntry) ? secondEntry : firstEntry;
            Node node = ProxyEntry.getNode(other);
            double distance = this.distance(firstEntry, secondEntry);
            double length = Math.max((double)1.0F, Math.ceil(distance / this.unitLength));
            if (length <= (double)5.0F) {
                // -1 marks a node that has no length yet. Later pairs can only lower the stored
                // value.
                if (this.lengthMap.getInt(node) == -1) {
                    this.lengthMap.setInt(node, (int)length);
                    if (LayoutOptions.strictMode) {
                        int current = this.lengthMap.getInt(node);
                        current = Math.min(current, (int)length);
                        this.lengthMap.setInt(node, current);
                    }
                } else {
                    int current = this.lengthMap.getInt(node);
                    current = Math.min(current, (int)length);
                    this.lengthMap.setInt(node, current);
                }

                if (EdgeLengthStage.getAffectedNodes(this.outer) != null) {
                    EdgeLengthStage.getAffectedNodes(this.outer).set(node, true);
                }
            }

        }
    }

    private double distance(ProxyEntry first, ProxyEntry second) {
        // An anchor is measured by its node's current box in the graph. Any other entry is
        // measured by its own stored box.
        return (ProxyEntry.isAnchor(first) ? this.graph.getNodeBox(ProxyEntry.getNode(first)) : ProxyEntry.getBox(first))
                .distanceTo(ProxyEntry.isAnchor(second) ? this.graph.getNodeBox(ProxyEntry.getNode(second)) : ProxyEntry.getBox(second));
    }
}
