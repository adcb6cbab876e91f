/*
 * For each pair a sweep reports, records a RouteBucket at the two TreeNodeEntry items'
 * intersection point, with a cost equal to their summed weights. Pairs that do not intersect are
 * dropped.
 */
package mirira;

import app.geom.Distance;
import app.geom.PairListener;
import app.geom.SweepInput;
import app.graph.EdgeList;

class PairCollector implements PairListener {
    private EdgeList pairs = new EdgeList();

    public void accept(Object n1, Object n2) {
        TreeNodeEntry e1 = (TreeNodeEntry)n1;
        TreeNodeEntry e2 = (TreeNodeEntry)n2;
        int minCost = e1.getWeight() + e2.getWeight();
        Distance p = SweepInput.intersect(e1, e2);
        if (p != null) {
            RouteBucket bucket = new RouteBucket(p, minCost, e1, e2);
            this.pairs.add(bucket);
        }

    }

    public EdgeList getPairs() {
        return this.pairs;
    }
}
