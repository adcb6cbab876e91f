package app.layout.tree;

/**
 * The child order whose comparators order arcs by their targets: by their rows
 * ({@link RowComparator}), or by the order values the graph holds under {@link #orderKey}, then by
 * the x coordinate in the axis' {@link #transform} ({@link ParentOrderComparator}).
 */
class Axis {
    /** graph data: the order value of each node */
    static final Object orderKey = "app.layout.tree.Axis.orderKey";

    /** the layout's transformation; the tie-break reads the nodes' x through it */
    Matrix2D transform;
    /** 1 reverses the order */
    private int direction;
    /** true: every arc compares equal */
    private boolean unordered;

    int getDirection() {
        return direction;
    }

    static boolean unordered(Axis axis) {
        return axis.unordered;
    }
}
