/*
 * Orders arcs by the Distance that the owning ScaleEngine maps each one to, with mode choosing
 * axis and direction: 0 ascending x, 1 descending y, 2 descending x, 3 ascending y. Any other mode
 * treats all arcs as equal.
 */
package app.layout.orthogonal.scale;

import java.util.Comparator;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.Graph;

class CoordinateComparator implements Comparator {
    Graph graph;
    int mode;
    private final ScaleEngine this$0;

    CoordinateComparator(ScaleEngine scaleEngine) {
        this.this$0 = scaleEngine;
    }

    public int compare(Object object, Object object2) {
        boolean bl = ScaleEngine.enabled;
        Distance distance = ScaleEngine.distances(this.this$0).get((Arc)object);
        Distance distance2 = ScaleEngine.distances(this.this$0).get((Arc)object2);
        int n3 = 0;
        // Mode 2 leaves this block for the descending-x comparison, and mode 3 leaves the switch
        // for ascending y; with ScaleEngine.enabled set, later comparisons overwrite n3.
        descendingX: {
            switch (this.mode) {
                case 0: {
                    n3 = ArraySorter.compare(distance.x, distance2.x);
                    if (bl) break;
                    return n3;
                }
                case 1: {
                    return ArraySorter.compare(distance2.y, distance.y);
                }
                case 2: {
                    break descendingX;
                }
                case 3: {
                    break;
                }
                default: {
                    return n3;
                }
            }
            n3 = ArraySorter.compare(distance.y, distance2.y);
            if (!bl) {
                return n3;
            }
        }
        n3 = ArraySorter.compare(distance2.x, distance.x);
        if (!bl) {
            return n3;
        }
        n3 = ArraySorter.compare(distance2.y, distance.y);
        return n3;
    }
}
