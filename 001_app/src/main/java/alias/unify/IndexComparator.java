/*
 * Orders two edges by their positions in the held list, comparing the two indexOf results as ints,
 * so sorting with it follows that list.
 */
package alias.unify;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.NodeList;

/**
 * Compares edges by their position in a list.
 */
class IndexComparator implements Comparator {

    private NodeList nodes;

    IndexComparator(NodeList nodes) {
        this.nodes = nodes;
    }

    public int compare(Object seg1, Object seg2) {
        Arc ax = (Arc) seg1;
        Arc ay = (Arc) seg2;
        return ArraySorter.compareInts(nodes.indexOf(ax), nodes.indexOf(ay));
    }
}
