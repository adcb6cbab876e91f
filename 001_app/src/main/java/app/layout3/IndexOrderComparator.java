/*
 * Orders nodes by the value each node's index selects in the positions array. setPositions must be
 * called before any comparison.
 */
package app.layout3;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Node;

class IndexOrderComparator implements Comparator {
    private int[] positions;

    public void setPositions(int[] positions) {
        this.positions = positions;
    }

    public int compare(Object a, Object b) {
        return ArraySorter.compare(positions[((Node) a).getIndex()],
                                   positions[((Node) b).getIndex()]);
    }
}
