/*
 * Collects Double lengths for one edge and index, and can rescale them by the distance between two
 * points.
 */
package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LengthBucket {
    Arc edge;
    int index;
    List lengths = new ArrayList();

    public LengthBucket(Arc edge, int index) {
        this.edge = edge;
        this.index = index;
    }

    public boolean isEmpty() {
        return this.lengths.isEmpty();
    }

    /**
     * Divides each length by nodeWidth.distanceTo(nodeHeight) into a new list; e.g. a divisor of 4
     * turns 10.0 into 2.5. A divisor that is zero, negative or NaN leaves the lengths untouched.
     */
    public void normalizeLengths(Distance nodeWidth, Distance nodeHeight) {
        int i = RoutingFlags.FLAG;
        double divisor = nodeWidth.distanceTo(nodeHeight);
        if (divisor > 0.0) {
            List newList = new ArrayList();
            Iterator it = this.lengths.iterator();
            while (it.hasNext()) {
                double val = ((Double) it.next()).doubleValue();
                newList.add(new Double(val / divisor));
                if (i != 0) {
                    return;
                }
            }
            this.lengths = newList;
        }
    }
}
