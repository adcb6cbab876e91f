package app.partition;

import java.util.Vector;

/**
 * A node of the heap of sidetracks of the k-shortest-paths search: the best sidetrack (arc) of one
 * node of the shortest-path tree, the node's other sidetracks as a binary heap (arcs, size), and
 * the two children (left, right) in the heap of the sidetracks met on the way to the target.
 */
class Community {
    app.graph.Arc arc;
    Vector arcs;
    int size;
    Community left;
    Community right;

    Community(app.graph.Arc arc, Vector arcs) {
        this.arc = arc;
        this.arcs = arcs;
        this.size = arcs.size();
    }

    Community copy() {
        Community c = new Community(arc, arcs);
        c.left = left;
        c.right = right;
        return c;
    }
}
