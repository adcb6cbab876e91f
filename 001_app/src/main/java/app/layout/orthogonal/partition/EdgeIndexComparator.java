/*
 * Orders arcs by their positions in a given arc list: each comparison looks up both arcs with
 * indexOf and compares the two positions through ArraySorter.compare.
 */
package app.layout.orthogonal.partition;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.NodeList;

class EdgeIndexComparator implements Comparator {
    private final NodeSorter owner;
    private final NodeList sortedEdges;
    
    EdgeIndexComparator(NodeSorter sorter, NodeList edges) {
        owner = sorter;
        sortedEdges = edges;
    }
    
    public int compare(Object first, Object second) {
        Arc a = (Arc)first;
        Arc b = (Arc)second;
        int ia = sortedEdges.indexOf(a);
        int ib = sortedEdges.indexOf(b);
        return ArraySorter.compare(ia, ib);
    }
}
