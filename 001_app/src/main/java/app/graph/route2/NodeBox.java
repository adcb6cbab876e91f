package app.graph.route2;

/**
 * The horizontal stretch of a partition that the port strategies route around: its left and
 * right side and its centre.
 */
class NodeBox {
    private final double left;
    private final double right;

    NodeBox(double left, double right) {
        this.left = left;
        this.right = right;
    }

    double getLeft() {
        return left;
    }

    double getRight() {
        return right;
    }

    double getCenter() {
        return 0.5 * (left + right);
    }
}
