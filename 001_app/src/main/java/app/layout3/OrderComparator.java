/*
 * Sorts arcs by each arc's position in a node list; setOrder must be called before any comparison,
 * since compare reads that list directly.
 */
package app.layout3;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.NodeList;

public class OrderComparator implements Comparator {
    NodeList order;
    public void setOrder(NodeList order) {
        this.order=order;
    }
    public int compare(Object o1, Object o2) {
        Arc a1=(Arc)o1;
        Arc a2=(Arc)o2;
        int x1=order.indexOf(a1);
        int x2=order.indexOf(a2);
        return ArraySorter.compare(x1, x2);
    }
}
