/*
 * Orders nodes by the centre of their boxes in the graph, along y when vertical is true and along
 * x otherwise.
 */
package app.layout2;

import java.util.Comparator;

import app.config.ArraySorter;

/**
 * Compares nodes based on their center coordinates along the vertical or horizontal axis.
 */
class NodeCenterComparator implements Comparator {
    private final LayoutGraph graph;
    private final boolean vertical;

    NodeCenterComparator(LayoutGraph graph, boolean vertical) {
        this.graph = graph;
        this.vertical = vertical;
    }

    public int compare(Object node1, Object node2) {
        NodeLayout box1 = graph.nodeBoxOf(node1);
        NodeLayout box2 = graph.nodeBoxOf(node2);
        // The centre is position plus half the size. A box at y 10 with height 20 has centre 20,
        // so it compares against a box at y 0 with height 50 as 20 against 25.
        return vertical ? ArraySorter.compare(box1.getY() + box1.getHeight() * 0.5,
                box2.getY() + box2.getHeight() * 0.5)
                : ArraySorter.compare(box1.getX() + box1.getWidth() * 0.5,
                box2.getX() + box2.getWidth() * 0.5);
    }
}
